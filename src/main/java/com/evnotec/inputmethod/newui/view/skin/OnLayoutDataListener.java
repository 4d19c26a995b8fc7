/*
 * Notified with a variant's layout map once its first parse pass is done.
 */
package com.evnotec.inputmethod.newui.view.skin;

import com.evnotec.inputmethod.newui.entity.data.LayoutData;

import java.util.TreeMap;

public interface OnLayoutDataListener {

    void onSimpleParseFinish(TreeMap<String, LayoutData> dataMap, boolean detailed);

}

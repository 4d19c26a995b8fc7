/*
 * Receives requests to load layout or composing data, plus a finish signal.
 */
package com.evnotec.inputmethod.newui.view.skin;

public interface LayoutLoaderCallback {

    void load(int type, String tag, boolean isMain, boolean priority);

    void finish(boolean isNormal);

}

/*
 * Base for loaders that load a skin's data for one variant.
 */
package com.evnotec.inputmethod.newui.view.skin;

import com.evnotec.inputmethod.newui.entity.data.SkinInfo;

public abstract class SkinDataLoader extends AbsDataLoader {

    public abstract void load(SkinInfo skinInfo, boolean detailed);

}

/*
 * Loads a skin's ini files. A layout that depends on the default loads common files from the skin
 * path and its id-named subdirectory.
 */
package com.evnotec.inputmethod.newui.view.skin;

import android.content.Context;

import com.evnotec.inputmethod.newui.entity.data.LayoutInfo;

import java.io.File;

public class LayoutFileLoader extends SkinFileLoader {

    public LayoutFileLoader(Context context) {
        super(context);
    }

    @Override
    protected boolean loadFiles(String skinPath, boolean isMain, boolean detailed) {
        // Any other info type, or a layout not depending on the default, takes the normal file
        // loading path.
        if (mInfo instanceof LayoutInfo) {
            LayoutInfo layoutInfo = (LayoutInfo) mInfo;
            if (layoutInfo.dependOnDefault()) {
                return super.loadCommonFiles(skinPath, skinPath + File.separator
                        + layoutInfo.getId(), isMain, detailed);
            }
        }
        return super.loadFiles(skinPath, isMain, detailed);
    }
}

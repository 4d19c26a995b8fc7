/*
 * Loads a skin's ini files into the layout slots of the shared ini file pool, keyed by file name
 * and variant. It supplies the thirteen file names to read and the pool to store them in and look
 * them up from. It also gives the layout and layout-land subdirectory names for portrait and
 * landscape. clearCache empties the pool's layout files and resets the loaded flags.
 */
package com.evnotec.inputmethod.newui.view.skin;

import android.content.Context;

public class SkinFileLoader extends IniFileLoader {

    private static String[] iniFileNames = {
            "animation.ini",
            "area.ini",
            "balloon.ini",
            "cand.ini",
            "composing.ini",
            "config.ini",
            "dimens.ini",
            "image.ini",
            "key.ini",
            "keyboard.ini",
            "layout.ini",
            "menu.ini",
            "style.ini",
    };

    public SkinFileLoader(Context context) {
        super(context);
    }

    @Override
    protected void addIniFile(String fileName, boolean detailed, IniFile iniFile) {
        IniFilePool.addLayoutIniFile(fileName, iniFile, detailed);
    }

    @Override
    public void clearCache() {
        IniFilePool.clearLayoutIniFile();
        resetLoaded();
    }

    @Override
    protected IniFile getIniFile(String fileName, boolean detailed) {
        return IniFilePool.getLayoutIniFile(fileName, detailed);
    }

    @Override
    protected String[] getIniFileNames() {
        return iniFileNames;
    }

    @Override
    protected String getLandSubfileDir() {
        return "layout-land";
    }

    @Override
    protected String getPortSubfileDir() {
        return "layout";
    }

}

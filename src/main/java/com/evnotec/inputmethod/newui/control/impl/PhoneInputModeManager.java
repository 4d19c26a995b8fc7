/*
 * Picks how a phone keyboard's input mode starts from a method type. Types 7 to 9 start on the
 * letter panel and then switch to digits; type 4 uses the letter panel with switchMethod(false)
 * and layout 2; any other type uses the settings alone.
 */
package com.evnotec.inputmethod.newui.control.impl;

import com.evnotec.inputmethod.newui.control.interfaces.OnFullscreenModeChangeListener;
import com.evnotec.inputmethod.setting.Settings;

public class PhoneInputModeManager extends AbsInputModeManager {

    public PhoneInputModeManager(OnFullscreenModeChangeListener listener) {
        super(listener);
    }

    protected void initDigitMode(){
        initLetterPanelMode();
        switchToDigit();
    }
    
    @Override
    protected void initInputModeDefault(byte methodType) {
        switch (methodType) {
        case 7:
        case 8:
        case 9:
            initDigitMode();
            break;
        case 4:
            initLetterPanelMode();
            switchMethod(false);
            switchLayout((byte) 2);
            break;
        default: {
            //根据各自的模式进行初始化系统设置。
            initInputModeFromSettings();
        }
        }
    }

    protected void initLetterPanelMode() {
        // Settings are applied first, so the switchMethod(true) and letter-panel calls after them
        // take precedence.
        initInputModeFromSettings();
        switchMethod(true);
        switchToLetterPanelMode();
    }

    @Override
    protected byte getDefaultLayoutForSpecialMethod(byte methodType, boolean letter) {
        // Ignores both arguments: returns layout 2 under the intelligent keyboard setting,
        // otherwise 1.
        if (Settings.getInputSettingType() == KeyboardModeType.INTELLIGENT) {
            return 2;
        }
        return 1;
    }
}

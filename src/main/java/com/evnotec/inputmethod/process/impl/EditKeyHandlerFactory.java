/*
 * Chooses the handler variant: EditKeyHandlerLowerSdk when Environment reports SDK version 8 or
 * lower and PhoneInfoUtils.isMoto() is false, EditKeyHandlerHighterSdk otherwise.
 */
package com.evnotec.inputmethod.process.impl;

import com.evnotec.inputmethod.process.Environment;
import com.evnotec.inputmethod.process.interfaces.IImeService;
import com.evnotec.util.PhoneInfoUtils;

public class EditKeyHandlerFactory {

    public static EditKeyHandler create(IImeService imeService) {
        if (Environment.getInstance().getSdkVersion() <= 8 && !PhoneInfoUtils.isMoto()) {
            return new EditKeyHandlerLowerSdk(imeService);
        } else {
            return new EditKeyHandlerHighterSdk(imeService);
        }
    }
}

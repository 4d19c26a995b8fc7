/*
 * Hands out decoder instances. The deprecated method delegates to InputDecodeImpl's own singleton,
 * while getSmartDecode lazily builds a single SmartDecodeImpl and keeps it in a static field.
 */
package com.evnotec.inputmethod.business.inputdecode.factory;

import android.content.Context;

import com.evnotec.inputmethod.business.inputdecode.impl.InputDecodeImpl;
import com.evnotec.inputmethod.business.inputdecode.impl.SmartDecodeImpl;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.KeystokeCallback;
import com.evnotec.inputmethod.business.inputdecode.interfaces.InputCallback;
import com.evnotec.inputmethod.business.inputdecode.interfaces.InputDecode;
import com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode;

/**
 * 解码器实例工厂
 * 
 */
public class InputDecodeFactory {

    /**
     * 请使用getSmartDecode(Context, KeystokeCallback)
     * 
     * @deprecated
     */
    @Deprecated
    public static InputDecode getInputDecodeInstance(Context context, InputCallback inputCallback) {
        return InputDecodeImpl.getInstance(context, inputCallback);
    }
    
    private static SmartDecode smartDecodeInstance;
    
    public static SmartDecode getSmartDecode(Context context, KeystokeCallback keystokeCallback) {
        // Only the first call's context and callback are used. Later calls return the same
        // instance and ignore their arguments, even a different callback.
        if (smartDecodeInstance == null) {
            smartDecodeInstance = new SmartDecodeImpl(context, keystokeCallback);
        }
        return smartDecodeInstance;
    }

}

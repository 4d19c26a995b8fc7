/*
 * Keeps one process-wide decoder that owns an optional LocalKeystokeInput, taken from the
 * InputCallback at construction. initialize and release are synchronized and tracked by the
 * initialized flag, so repeated calls do nothing. release also clears the static instance, so the
 * next getInstance builds a new object.
 */
package com.evnotec.inputmethod.business.inputdecode.impl;

import android.content.Context;

import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.impl.KeystokeInputImpl;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.KeystokeCallback;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.LocalKeystokeInput;
import com.evnotec.inputmethod.business.inputdecode.interfaces.InputCallback;
import com.evnotec.inputmethod.business.inputdecode.interfaces.InputDecode;

public class InputDecodeImpl implements InputDecode {
    
    private LocalKeystokeInput mKeystokeInput = null; // 本地输入输出接口

    private static InputDecodeImpl instance;

    private boolean initialized;
    
    private InputDecodeImpl(Context context, InputCallback inputCallback) {
        KeystokeCallback keystokeCallback = inputCallback.getKeystokeCallback();
        // Without a keystroke callback mKeystokeInput stays null, and initialize and release then
        // only flip the flag.
        if (keystokeCallback != null) {
            mKeystokeInput = KeystokeInputImpl.getInstance(context,
                    keystokeCallback);
        }
            
        initialized = false;
    }
    
    public static InputDecode getInstance(Context context, InputCallback inputCallback) {
        // The arguments are used only when no instance exists; after release() clears it, a fresh
        // one is built from the new arguments.
        if (instance == null) {
            instance = new InputDecodeImpl(context, inputCallback);
        }
        return instance;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.InputDecode#getKeystokeInput() */
    @Override
    public LocalKeystokeInput getKeystokeInput() {
        return mKeystokeInput;
    }
    
    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.InputDecode#initialize() */
    @Override
    public synchronized void initialize() {
        if (initialized) {
            return;
        }
        if (mKeystokeInput != null) {
            mKeystokeInput.initialize();
        }
        initialized = true;
    }
    
    @Override
    public boolean isInitialized() {
        return initialized;
    }
    
    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.InputDecode#release() */
    @Override
    public synchronized void release() {
        // After one release has cleared the static field, further release calls return here
        // without touching the engine.
        if (instance == null) {
            return;
        }
        if (initialized) {
            if (mKeystokeInput != null) {
                // The engine is released only if initialize ran, which matches the guard in
                // initialize.
                mKeystokeInput.releaseSmartEngine();
            }
            initialized = false;
        }
        instance = null;
    }

}

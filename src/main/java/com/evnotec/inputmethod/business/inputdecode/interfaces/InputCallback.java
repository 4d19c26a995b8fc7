/*
 * Exposes the KeystokeCallback that supplies key-decoder resources and settings.
 */
package com.evnotec.inputmethod.business.inputdecode.interfaces;

import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.KeystokeCallback;

public interface InputCallback {
    KeystokeCallback getKeystokeCallback();
}

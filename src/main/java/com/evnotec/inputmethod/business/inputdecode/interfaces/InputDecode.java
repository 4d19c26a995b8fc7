/*
 * Decoder host lifecycle: initialize, check initialization, release, and expose its
 * LocalKeystokeInput engine interface.
 */
package com.evnotec.inputmethod.business.inputdecode.interfaces;

import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.LocalKeystokeInput;

public interface InputDecode {

    void initialize();

    boolean isInitialized();

    void release();

    LocalKeystokeInput getKeystokeInput();
}

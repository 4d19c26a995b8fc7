/*
 * Extends the key decoder with a timeout, mode-driven start, stop and cancel, command-scoped
 * parameters and a readiness check.
 */
package com.evnotec.inputmethod.business.inputdecode.interfaces;

import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.IKeystokeDecoder;

// 每个引擎需要实现的解码接口
public interface ISmartDecode extends IKeystokeDecoder {
    void setTimeout(int ms);

    void start(int mode);

    void stop(int mode);

    void cancel(int mode);

    /**
     * Overloads IBaseDecode.setParam(opt, value) with a leading command code.
     */
    boolean setParam(int cmd, int opt, int value);

    boolean setParam(int cmd, int opt, Object value);

    boolean prepared();
}

package com.evnotec.inputmethod.business.inputdecode.impl;

import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.IKeystokeDecoder;

/**
 * 键入解码器基础实现.
 */
public abstract class AbsSmartDecoder implements IKeystokeDecoder {
    /**
     * 添加自定义词.
     */
    protected abstract void addUserWord();

    /**
     * 准备联想词.
     */
    protected abstract void preparePredictWords();
}

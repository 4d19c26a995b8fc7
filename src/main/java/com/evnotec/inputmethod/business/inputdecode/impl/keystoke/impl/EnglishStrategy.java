/*
 * Supplies fixed settings for decode type 50331648, which KeystokeStrategyFactory maps to this
 * class: prediction, input recording and code prediction are all off, and user words may reach 16.
 */
package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.impl;

import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.KeystokeStrategy;

/**
 * 英文 个性化策略
 */
class EnglishStrategy implements KeystokeStrategy{
    @Override
    public boolean canPredict() {
        return false;
    }

    @Override
    public boolean needRecordInput() {
        return false;
    }

    @Override
    public boolean isUseCodePredict() {
        return false;
    }

    @Override
    public int getUserWordMaxLength() {
        return 16;
    }

    @Override
    public int getDecodeType() {
        return 50331648;
    }

}

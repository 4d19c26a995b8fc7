/*
 * Supplies fixed settings for decode type 33554432, the value KeystokeStrategyFactory maps to this
 * class: prediction is allowed, input is neither recorded nor used for code prediction, and user
 * words are capped at 9.
 */
package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.impl;

import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.KeystokeStrategy;

/**
 * 笔画 个性化策略
 */
class BihuaStrategy implements KeystokeStrategy {
    @Override
    public boolean canPredict() {
        return true;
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
        return 9;
    }

    @Override
    public int getDecodeType() {
        return 33554432;
    }

}

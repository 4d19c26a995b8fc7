package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.impl;

import com.evnotec.inputmethod.business.inputdecode.entity.EngineConstants;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.KeystokeStrategy;

/**
 * 拼音 个性化策略
 */
class PinyinStrategy implements KeystokeStrategy {
    /**
     * Pinyin input predicts, records its input and predicts from the typed code.
     */
    @Override
    public boolean canPredict() {
        return true;
    }

    @Override
    public boolean needRecordInput() {
        return true;
    }

    @Override
    public boolean isUseCodePredict() {
        return true;
    }

    @Override
    public int getUserWordMaxLength() {
        return EngineConstants.USER_WORD_MAX;
    }

    /**
     * The default case of KeystokeStrategyFactory.getStrategy.
     */
    @Override
    public int getDecodeType() {
        return 16777216;
    }

}

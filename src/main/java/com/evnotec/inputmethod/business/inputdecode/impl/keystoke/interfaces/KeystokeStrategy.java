/*
 * Per-decoder policy: decode type, maximum user word length, and flags for code prediction,
 * prediction and input recording.
 */
package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces;

/**
 * 定义按键解码策略接口
 */
public interface KeystokeStrategy {

    int getDecodeType();

    int getUserWordMaxLength();

    boolean isUseCodePredict();

    boolean canPredict();

    boolean needRecordInput();
}

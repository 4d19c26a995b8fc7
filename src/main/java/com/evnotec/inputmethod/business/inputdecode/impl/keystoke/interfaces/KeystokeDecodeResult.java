/*
 * Same accessors as DecodeResult, except that the composing text comes from extending
 * ComposingText rather than from a getter.
 */
package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces;

import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.ComposingText;

/**
 * 定义解码结果接口
 */
public interface KeystokeDecodeResult extends ComposingText {

    int getCombinationWordCount();

    String getCombinationWord(int vtPos);

    int getCombinationSelectPos();

    int getCandidateWordCount();

    ICandidateWord getCandidateWord(int vtPos);

    boolean hasCloudResult();
}

/*
 * Read-only view of one decode pass: composing text, an indexed list of combination words with a
 * selected position, indexed candidate words, and a cloud-result flag.
 */
package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces;

import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.ComposingText;

/**
 * 定义解码结果接口
 */
public interface DecodeResult {

    ComposingText getComposingText();

    int getCombinationWordCount();

    String getCombinationWord(int vtPos);

    int getCombinationSelectPos();

    int getCandidateWordCount();

    ICandidateWord getCandidateWord(int vtPos);

    boolean hasCloudResult();
}

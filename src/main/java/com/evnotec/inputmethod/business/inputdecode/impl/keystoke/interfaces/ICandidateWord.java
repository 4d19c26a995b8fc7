/*
 * Candidate entry pairing its word text with an int info value.
 */
package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces;

/**
 * 定义候选词接口
 */
public interface ICandidateWord {

    String getWord();

    int getInfo();
}

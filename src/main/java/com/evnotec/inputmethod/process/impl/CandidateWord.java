/*
 * Holds one candidate word and an int type and exposes them through ICandidateWord; the word is
 * null and the type 0 until the setters run.
 */
package com.evnotec.inputmethod.process.impl;

import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.ICandidateWord;

public class CandidateWord implements ICandidateWord {

    protected int mType;

    protected String mWord;

    @Override
    public int getInfo() {
        return mType;
    }

    @Override
    public String getWord() {
        return this.mWord;
    }

    public void setInfo(int type) {
        this.mType = type;
    }

    public void setWord(String word) {
        this.mWord = word;
    }
}

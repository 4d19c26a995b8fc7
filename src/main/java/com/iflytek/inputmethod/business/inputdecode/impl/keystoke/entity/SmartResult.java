/*
 * Mutable holder for one candidate: getWord and getInfo fulfil ICandidateWord, while the code and
 * prediction-prefix info are extra fields. LocalEngine.nativeSmartGetEmitStrings returns this
 * type, and any field never set stays null or 0.
 */
package com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity;

import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.ICandidateWord;

public class SmartResult implements ICandidateWord
{
    private int mInfo;
    private int mPredictPrefixInfo;
    private String mWord;
    private String mCode;

    public String getCode()
    {
        return mCode;
    }

    @Override
    public int getInfo()
    {
        return mInfo;
    }

    public int getPredictPrefixInfo()
    {
        return mPredictPrefixInfo;
    }

    @Override
    public String getWord()
    {
        return mWord;
    }

    public void setCode(String code)
    {
        mCode = code;
    }

    public void setInfo(int info)
    {
        mInfo = info;
    }

    public void setPredictPrefixInfo(int prefixInfo)
    {
        mPredictPrefixInfo = prefixInfo;
    }

    public void setWord(String word)
    {
        mWord = word;
    }
}

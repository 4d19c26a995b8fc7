/*
 * Full decoder contract layered on the KeystokeCommon dictionary operations. It covers lifecycle,
 * text input, point input within a set writing area, candidate and combination choice, filtering
 * and prediction. It also holds settings for fuzzy rules, shuangpin type, English case, gestures,
 * recognition manner, engine mode and input mode.
 */
package com.evnotec.inputmethod.business.inputdecode.interfaces;

import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.ICandidateWord;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.KeystokeCommon;

import java.util.List;

public interface SmartDecode extends KeystokeCommon {
    void init();

    void release();

    void reset();

    void recycleReference();

    /**
     * Takes an OnDecodeResultListener, whereas IBaseDecode takes an OnInnerDecodeResultListener.
     * SmartDecode does not extend IBaseDecode.
     */
    void setOnDecodeResultHandlerListener(OnDecodeResultListener listener);

    void setWritingArea(int x1, int y1, int x2, int y2);

    void delete(int type);

    /**
     * The int parameters are named page and type here, while IBaseDecode names them
     * textPartFieldKind and subContainerIdx.
     */
    void inputText(String text, int page, int type);

    void inputPoint(int x, int y, long point, int paint);

    void toDecode();

    void setHcrEngineMode(int index);

    void chooseCandidateWord(int vtPos);

    void setEditCursorPos(int pos);

    void filter(int type);

    void inputSpell(char ch, String spell);

    void resetChoice();

    void setFuzzyRules(int rules);

    void chooseCombinationWord(int vtPos);

    void preparePredictWords(String word, boolean sendCode);

    void setCandidateWords(List<? extends ICandidateWord> cands, int vtPos);

    boolean hasMoreCandidateWord(int vtPos);

    void commitFixedText();

    /**
     * No-argument form, unlike ISmartDecode.setTimeout(int ms), which passes the duration
     * explicitly.
     */
    void setTimeout();

    void setEnglishUpperCase(boolean upperCase);

    void cancelRecognize();

    void setShuangPinType(int shuangPinType);

    void setGestureEnable(boolean isEnable);

    void setRecogManner(int recogManner);

    void focusCandidateWord(int index);

    /**
     * Returns a boolean, as LocalKeystokeInput.setInputMode does, which lists 1 pinyin, 2
     * simplified stroke, 3 US English and 5 UK English.
     */
    boolean setInputMode(int inputMode);

    boolean prepared();

    void setCodeConvertType(int type);
}

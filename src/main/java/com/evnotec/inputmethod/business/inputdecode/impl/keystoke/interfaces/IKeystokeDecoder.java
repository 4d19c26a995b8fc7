/*
 * Key-input decoder contract joining the IBaseDecode lifecycle, the KeystokeDecodeResult accessors
 * and the KeystokeCommon dictionary operations. It adds combination choice, spelling input,
 * filtering, prediction, cursor, replacement-map and shuangpin settings, and an explicit decode
 * trigger.
 */
package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces;

import com.evnotec.inputmethod.business.inputdecode.interfaces.IBaseDecode;

import java.util.List;
import java.util.Map;

/**
 * 定义按键输入接口
 */
public interface IKeystokeDecoder extends IBaseDecode, KeystokeDecodeResult, KeystokeCommon {

    void chooseCombinationWord(int vtPos);

    void inputSpell(char ch, String spell);

    void filter(int type);

    void commitFixedText();

    void preparePredictWords(String word, boolean sendCode);

    void setCandidateWords(List<? extends ICandidateWord> cands, int vtPos);

    boolean hasMoreCandidateWord(int vtPos);

    void resetChoice();

    void setEditCursorPos(int pos);

    void setTextReplaceMap(Map<String, String> textReplaceMap);

    void setShuangPinType(int shuangPinType);

    /**
     * Same signature as KeystokeCommon.getUserWords(page, count), so one implementation serves
     * both.
     */
    @Override
    String getUserWords(int page, int count);

    /**
     * KeystokeCommon declares this method with the parameter named orderType. The int signature is
     * identical, so a single implementation satisfies both interfaces.
     */
    @Override
    int getUserWordsCount(int ctxPos);

    void toDecode();
}

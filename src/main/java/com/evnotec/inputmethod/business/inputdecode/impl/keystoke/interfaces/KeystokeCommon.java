/*
 * Dictionary operations shared by the key decoders. They count, page, import, save and delete user
 * words; load, save and edit custom phrases; convert key codes to pinyin or Chinese; load and
 * unload hot and class dictionaries; and query word info. IKeystokeDecoder and SmartDecode both
 * extend this interface, so one set of these methods serves both contracts.
 */
package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces;

import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.ClassDictInfo;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.CustomPhrases;

import java.util.Collection;

/**
 * 智能解码通用接口
 */
public interface KeystokeCommon {

    /**
     * IKeystokeDecoder redeclares this method with the parameter named ctxPos. The signature is
     * the same, so both names refer to one method.
     */
    int getUserWordsCount(int orderType);

    String getUserWords(int page, int count);

    boolean saveUserWords(String fileName, int ctxPos);

    int importUserWords(String fileName, int ctxPos);

    boolean loadUserDictionary();

    void saveUserWordsToDictionary();

    boolean addUserWordToEngine(char[] word, int length);

    boolean deleteUserWords(int code);

    boolean deleteUserWord(char[] word, boolean sendCode);

    /**
     * LocalKeystokeInput documents its method of this shape as returning 0 on failure, 1 for the
     * common set and 2 for a created set.
     */
    int loadCustomPhrases(String fullName, int insertPos, boolean sendCode);

    boolean saveCustomPhrases();

    boolean saveCustomPhrases(String fullName, int savePos);

    int getCustomPhraseCount();

    CustomPhrases getCustomPhrase(int phrasePos);

    boolean setCustomPhrasesPos(int spos);

    boolean addCustomPhrase(char[] key, char[] phrase, int pos);

    boolean deleteCustomPhrase(char[] key, char[] phrase);

    String convertPinyin(char[] keyCode);

    String convertChinese(char[] keyCode, int dictIdx);

    boolean loadHotDictionary();

    ClassDictInfo loadClassDict(String path, boolean overWriteShortWord);

    Collection<ClassDictInfo> getLoadedClassDictList();

    boolean unloadClassDict(String path);

    ClassDictInfo getClassDictInfo(String fullName, boolean showAll);

    /**
     * LocalKeystokeInput documents a method of the same shape as returning 0 when nothing is
     * found, 1 for one word and 2 for several. There, the third flag is named isCodeSearch.
     */
    int queryWordInfo(char[] keySequence, boolean isAbsolutelyMatched, boolean isCaseSensitive);
}

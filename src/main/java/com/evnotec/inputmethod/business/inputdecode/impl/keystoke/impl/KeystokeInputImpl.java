/*
 * Wraps one LocalKeystokeInputImpl behind the LocalKeystokeInput interface and keeps a static
 * shared instance of the wrapper. Apart from getCandidateWordByIndex and releaseSmartEngine, each
 * method passes its arguments straight to the inner object and returns its result unchanged.
 * getCandidateWordByIndex unpacks the packed info field of the returned result. releaseSmartEngine
 * releases the engine and clears the shared instance, so the next getInstance call builds a fresh
 * wrapper.
 */
package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.impl;

import android.content.Context;

import com.iflytek.inputmethod.business.inputdecode.impl.engine.EngineWord;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.ClassDictInfo;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.CustomPhrases;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.SmartResult;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.KeystokeCallback;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.LocalKeystokeInput;

import java.util.Collection;

/**
 * 解码管理类
 */
public class KeystokeInputImpl implements LocalKeystokeInput {
    /**
     * Inner decoder built once in the constructor and never replaced; the wrapper holds no other
     * per-instance state, so every call's behaviour comes from this object.
     */
    private LocalKeystokeInputImpl localInput;
    /**
     * Shared wrapper returned by getInstance; set to null by releaseSmartEngine.
     */
    private static KeystokeInputImpl instance;

    /**
     * Public, so callers can create wrappers outside getInstance; such wrappers are not stored in
     * the shared field, yet releasing one still clears whatever instance is stored there.
     */
    public KeystokeInputImpl(Context context, KeystokeCallback callback) {
        localInput = new LocalKeystokeInputImpl(context, callback);
    }

    /**
     * Lazily creates the shared wrapper; context and callback are used only on the first call
     * after class load or after releaseSmartEngine, and are ignored while an instance exists.
     */
    public static KeystokeInputImpl getInstance(Context context, KeystokeCallback callback) {
        if (instance == null) {
            instance = new KeystokeInputImpl(context, callback);
        }
        return instance;
    }

    @Override
    public boolean addCustomPhrase(char[] content, char[] phrase, int length) {
        return localInput.addCustomPhrase(content, phrase, length);
    }

    @Override
    public boolean addUserCodeToEngine(char[] content, int length) {
        return localInput.addUserCodeToEngine(content, length);
    }

    @Override
    public boolean addUserWordToEngine(char[] content, int length) {
        return localInput.addUserWordToEngine(content, length);
    }

    @Override
    public String convertChinese(char[] chars, int useInputPostion) {
        return localInput.convertChinese(chars, useInputPostion);
    }

    @Override
    public String convertPinyin(char[] chars) {
        return localInput.convertPinyin(chars);
    }

    @Override
    public boolean deleteCustomPhrase(char[] codeChar, char[] wordChar) {
        return localInput.deleteCustomPhrase(codeChar,wordChar);
    }

    @Override
    public boolean deleteUserWord(char[] content, boolean isWord) {
        return localInput.deleteUserWord(content, isWord);
    }

    @Override
    public boolean deleteUserWords(int decodeType) {
        return localInput.deleteUserWords(decodeType);
    }

    @Override
    public SmartResult getCandidateWordByIndex(int index) {
        // Null from the inner decoder is passed back as is, with no unpacking.
        SmartResult smartResult = localInput.getCandidateWordByIndex(index);
        if (smartResult != null) {
            // The engine packs two values into info: the low 16 bits stay as the info, bits 16 to
            // 23 are dropped, and bits 24 and up become the predict prefix info. For info
            // 0x03001234, info becomes 0x1234 and the prefix info 3.
            int info = smartResult.getInfo();
            smartResult.setInfo((info & 0xffff));
            // The shift is signed, so an info with the top bit set gives a negative prefix:
            // 0xFF000001 yields -1.
            smartResult.setPredictPrefixInfo(info >> 24);
        }
        return smartResult;
    }

    @Override
    public int getCandidateWordsCount(boolean useWrdTag) {
        return localInput.getCandidateWordsCount(useWrdTag);
    }

    @Override
    public ClassDictInfo getClassDictInfo(String path, boolean loadAll) {
        return localInput.getClassDictInfo(path, loadAll);
    }

    @Override
    public String getCombinationKeys(int count) {
        return localInput.getCombinationKeys(count);
    }

    @Override
    public int getCombinationKeysCount() {
        return localInput.getCombinationKeysCount();
    }

    @Override
    public String getCombinationString(int key) {
        return localInput.getCombinationString(key);
    }

    @Override
    public CustomPhrases getCustomPhrase(int count) {
        return localInput.getCustomPhrase(count);
    }

    @Override
    public int getCustomPhraseCount() {
        return localInput.getCustomPhraseCount();
    }

    @Override
    public char[] getDecodedKeys() {
        return localInput.getDecodedKeys();
    }

    @Override
    public Collection<ClassDictInfo> getLoadedClassDictList() {
        return localInput.getLoadedClassDictList();
    }

    @Override
    public int getMoreCandidateWords() {
        return localInput.getMoreCandidateWords();
    }

    @Override
    public int getPredictWordsCount(char[] prefix, boolean useWrdTag) {
        return localInput.getPredictWordsCount(prefix, useWrdTag);
    }

    @Override
    public EngineWord getUserWord(int count) {
        return localInput.getUserWord(count);
    }

    @Override
    public int getUserWordsCount(int decodeType) {
        return localInput.getUserWordsCount(decodeType);
    }

    @Override
    public int importUserWords(String path, int type) {
        return localInput.importUserWords(path, type);
    }

    @Override
    public void initialize() {
        localInput.initialize();
    }

    @Override
    public ClassDictInfo loadClassDict(String path, boolean loadAll) {
        return localInput.loadClassDict(path, loadAll);
    }

    @Override
    public int loadCustomPhrases(String filePath, int phraseLibType, boolean isBinFile) {
        return localInput.loadCustomPhrases(filePath, phraseLibType, isBinFile);
    }

    @Override
    public boolean loadHotDictionary() {
        return localInput.loadHotDictionary();
    }

    @Override
    public boolean loadUserDictionary() {
        return localInput.loadUserDictionary();
    }

    @Override
    public int processInputKey(char key, String num) {
        return localInput.processInputKey(key, num);
    }

    @Override
    public int processInputSingleKey(char key) {
        return localInput.processInputSingleKey(key);
    }

    @Override
    public int queryWordInfo(char[] word, boolean isUserWord, boolean forceUseHotDic) {
        return localInput.queryWordInfo(word, isUserWord, forceUseHotDic);
    }

    @Override
    public void releaseSmartEngine() {
        // Clearing instance after the release makes getInstance build a new wrapper with a fresh
        // inner decoder; existing references to this wrapper still point at the released decoder.
        localInput.releaseSmartEngine();
        instance = null;
    }

    @Override
    public void resetKeyProcessing(int type) {
        localInput.resetKeyProcessing(type);

    }

    @Override
    public boolean saveCustomPhrases(String filePath, int decodeType) {
        return localInput.saveCustomPhrases(filePath, decodeType);
    }

    @Override
    public boolean saveUserWords(String filePath, int decodeType) {
        return localInput.saveUserWords(filePath, decodeType);
    }

    @Override
    public void saveUserWordsToDictionary() {
        localInput.saveUserWordsToDictionary();
    }

    @Override
    public void setChoosePostion(int index) {
        localInput.setChoosePostion(index);
    }

    @Override
    public void setCodeConvertType(int type) {
        localInput.setCodeConvertType(type);
    }

    @Override
    public boolean setCustomPhrasesPos(int index) {
        return localInput.setCustomPhrasesPos(index);
    }

    @Override
    public void setFuzzyRules(int fuzzyRules) {
        localInput.setFuzzyRules(fuzzyRules);
    }

    /**
     * Takes a decode type such as those KeystokeStrategyFactory switches on; the wrapper itself
     * does not look up a strategy here.
     */
    @Override
    public boolean setInputMode(int decodeType) {
        return localInput.setInputMode(decodeType);
    }

    @Override
    public int setSmartFilterStep(int inputType, int step) {
        return localInput.setSmartFilterStep(inputType, step);
    }

    @Override
    public int setSmartStrokeFilter(int strokeCount) {
        return localInput.setSmartStrokeFilter(strokeCount);
    }

    @Override
    public boolean unloadClassDict(String filePath) {
        return localInput.unloadClassDict(filePath);
    }

    /**
     * Overload of getUserWord(int) that takes a decode type and position and returns a String
     * rather than an EngineWord.
     */
    @Override
    public String getUserWord(int decodeType, int selectUserWordPos) {
        return localInput.getUserWord(decodeType, selectUserWordPos);
    }

    /**
     * No-argument form of saveCustomPhrases; the target file is chosen inside the inner decoder.
     */
    @Override
    public boolean saveCustomPhrases() {
        return localInput.saveCustomPhrases();
    }

    /**
     * Takes an explicit path, unlike the no-argument saveUserWordsToDictionary.
     */
    @Override
    public boolean saveUserWordsToDictionary(String filePath) {
        return localInput.saveUserWordsToDictionary(filePath);
    }
}

/*
 * Adapts LocalKeystokeInput to the static natives of LocalEngine, most methods forwarding their
 * arguments and returning the engine's answer as is. initialize must run first: it starts the
 * engine and then loads dictionaries, mappings, phrases and rules, taking file names and
 * descriptors from the KeystokeCallback. Only two pieces of state are kept on the Java side: the
 * class dictionaries loaded through loadClassDict, keyed by path, and the chosen candidate
 * position that goes with each key. releaseSmartEngine saves the user words, forgets the class
 * dictionaries and then releases the engine.
 */
package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.impl;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.evnotec.inputmethod.business.inputdecode.EngineUitils;
import com.evnotec.inputmethod.business.inputdecode.entity.EngineConstants;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.KeystokeCallback;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.LocalKeystokeInput;
import com.iflytek.inputmethod.business.inputdecode.impl.engine.EngineWord;
import com.iflytek.inputmethod.business.inputdecode.impl.engine.LocalEngine;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.ClassDictInfo;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.CustomPhrases;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.SmartResult;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地智能引擎接口实现: each call goes to the matching native of LocalEngine. Resources and file
 * names come from the KeystokeCallback; results are returned as the engine gives them.
 */
class LocalKeystokeInputImpl implements LocalKeystokeInput {
    private final Context context;
    private final KeystokeCallback callback;
    /**
     * Class dictionaries loaded through this object, by path, in load order.
     */
    private final Map<String, ClassDictInfo> classDicts = new LinkedHashMap<>();
    /**
     * The candidate chosen last, -1 for none; passed with each key to the engine.
     */
    private int choosePosition = -1;

    /**
     * The context supplies the assets and the files directory; the callback supplies every file
     * name, descriptor and setting used by initialize and by the load and save helpers.
     */
    LocalKeystokeInputImpl(Context context, KeystokeCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Starts the engine, copies the system dictionaries out of assets/internalDicts and loads
     * them, then the key mapping, symbols, the built-in and the user's custom phrases, the user
     * dictionary, the class dictionaries the callback names and the fuzzy rules.
     */
    @Override
    public void initialize() {
        // If the engine fails to start, nothing is loaded and classDicts stays empty; the other
        // methods here still call the natives without checking.
        if (!LocalEngine.nativeSmartInitEngine()) {
            return;
        }
        // A null log file name just skips setting a log file.
        String logFile = callback.getLogFileName();
        if (logFile != null) {
            LocalEngine.nativeSmartSetLogFile(logFile);
        }
        String[] names;
        // A failed or null listing becomes an empty array, so the sort and the three dictionary
        // lookups below never receive null.
        try {
            names = context.getAssets().list(EngineConstants.ASSETS_DICT_DIR);
        } catch (IOException e) {
            names = null;
        }
        if (names == null) {
            names = new String[0];
        }
        Arrays.sort(names);
        // The directory ends with File.separator so a dictionary file name can be appended to it
        // directly.
        String baseDir = context.getFilesDir().getAbsolutePath() + File.separator;
        // Main, more and auxiliary dictionaries load in that order, each from the path
        // EngineUitils.checkAndCoyDict returns for its asset name and expected size.
        LocalEngine.nativeSmartLoadMainDict(EngineUitils.checkAndCoyDict(context, baseDir, names,
                EngineConstants.ASSETS_MAIN_DICT, EngineConstants.MAIN_DICT_SIZE));
        LocalEngine.nativeSmartLoadMoreDict(EngineUitils.checkAndCoyDict(context, baseDir, names,
                EngineConstants.ASSETS_MORE_DICT, EngineConstants.MORE_DICT_SIZE));
        LocalEngine.nativeSmartLoadAuxiDict(EngineUitils.checkAndCoyDict(context, baseDir, names,
                EngineConstants.ASSETS_AUXI_DICT, EngineConstants.AUXI_DICT_SIZE));
        // The pinyin mapping is loaded at start-up; setInputMode can later load the stroke or
        // English mapping instead.
        loadMapping(callback.getPinyinMapFd());
        AssetFileDescriptor symbols = callback.getSymbolsFd();
        if (symbols != null) {
            // An asset descriptor may cover only part of a file, so its start offset and length go
            // with the raw descriptor; it is closed right after the native call returns.
            LocalEngine.nativeSmartLoadSymbols(symbols.getFileDescriptor(), symbols.getStartOffset(), symbols.getLength());
            close(symbols);
        }
        AssetFileDescriptor phrases = callback.getInternalCustomPhraseFd();
        if (phrases != null) {
            LocalEngine.nativeSmartLoadInternalCustomDict(phrases.getFileDescriptor(), phrases.getStartOffset(),
                    phrases.getLength(), 1, true);
            close(phrases);
        }
        // User phrases load at insert position 0 and are sent to the engine; loadCustomPhrases
        // returns 0 without calling the engine when the name is null or the file does not exist.
        loadCustomPhrases(callback.getCustomPhraseFullName(), 0, true);
        // The boolean result is ignored, so a missing user dictionary does not stop the rest of
        // start-up.
        loadUserDictionary();
        List<ClassDictInfo> dicts = callback.loadClassDicts();
        if (dicts != null) {
            // Each path goes through loadClassDict with frequency protection off, so every
            // dictionary the engine accepts is recorded in classDicts; a null list loads none.
            for (ClassDictInfo info : dicts) {
                loadClassDict(info.getDictPath(), false);
            }
        }
        setFuzzyRules(callback.getFuzzyRules());
    }

    /**
     * Shared by initialize and setInputMode; a null descriptor skips the native call, and a
     * non-null one is closed once the call returns.
     */
    private void loadMapping(AssetFileDescriptor fd) {
        if (fd != null) {
            LocalEngine.nativeSmartLoadMapping(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            close(fd);
        }
    }

    /**
     * Close errors are swallowed because the native load has already been made by the time this
     * runs.
     */
    private static void close(AssetFileDescriptor fd) {
        try {
            fd.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void releaseSmartEngine() {
        // User words are saved to the callback's user dictionary before the engine is released;
        // the map is cleared so getLoadedClassDictList and getClassDictInfo report nothing
        // afterwards.
        saveUserWordsToDictionary();
        classDicts.clear();
        LocalEngine.nativeSmartReleaseEngine();
    }

    /**
     * Loads the key mapping of the mode (stroke 2, English 3 and 5, pinyin otherwise) and switches
     * the engine to it.
     */
    @Override
    public boolean setInputMode(int type) {
        if (type == 2) {
            loadMapping(callback.getStrokeMapFd());
        } else if (type == 3 || type == 5) {
            loadMapping(callback.getEnglishMapFd());
        } else {
            loadMapping(callback.getPinyinMapFd());
        }
        // The second argument is always 0, and the method reports true whatever the native call
        // did.
        LocalEngine.nativeSmartSetInputMethod(type, 0);
        return true;
    }

    @Override
    public void resetKeyProcessing(int ruleIdx) {
        LocalEngine.nativeSmartBeginKeyProcessingSession(ruleIdx);
    }

    @Override
    public int processInputSingleKey(char key) {
        // A single key is passed as the key character with a null key string.
        return processInputKey(key, null);
    }

    @Override
    public int processInputKey(char ch, String keys) {
        // choosePosition is copied into a fresh one-element array on each call, so anything the
        // native writes into it is dropped; the field changes only through setChoosePostion.
        return LocalEngine.nativeSmartProcessInputKeys(keys, new int[]{choosePosition}, ch);
    }

    @Override
    public int getCandidateWordsCount(boolean flag) {
        return LocalEngine.nativeSmartGetOutputStringCount(flag);
    }

    @Override
    public int getCombinationKeysCount() {
        return LocalEngine.nativeSmartGetCombinationKeysCount();
    }

    @Override
    public char[] getDecodedKeys() {
        return LocalEngine.nativeSmartGetParsedKeys();
    }

    /**
     * The keys that candidate index spells, as the user sees them.
     */
    @Override
    public String getCombinationString(int index) {
        // A null from the engine becomes an empty string; otherwise the emitted keys are turned
        // into their visible form by a second native call.
        char[] keys = LocalEngine.nativeSmartGetEmitKeys(index);
        return keys == null ? "" : LocalEngine.nativeSmartToVisibleString(keys);
    }

    @Override
    public String getCombinationKeys(int index) {
        char[] keys = LocalEngine.nativeSmartGetCombinationKeys(index);
        // Unlike getCombinationString, the raw keys are returned without conversion; null still
        // maps to an empty string.
        return keys == null ? "" : new String(keys);
    }

    @Override
    public SmartResult getCandidateWordByIndex(int index) {
        return LocalEngine.nativeSmartGetEmitStrings(index);
    }

    @Override
    public void setChoosePostion(int index) {
        // No range check is made: -1 means no choice, and whatever value is set here goes with
        // every later key until changed.
        choosePosition = index;
    }

    @Override
    public boolean addUserCodeToEngine(char[] keyCode, int len) {
        return LocalEngine.nativeSmartAddUserCode(keyCode, len);
    }

    @Override
    public boolean addUserWordToEngine(char[] word, int pos) {
        return LocalEngine.nativeSmartAddUserWord(word, pos);
    }

    @Override
    public int getUserWordsCount(int dictPos) {
        return LocalEngine.nativeSmartGetUserWordsCount(dictPos);
    }

    @Override
    public EngineWord getUserWord(int index) {
        return LocalEngine.nativeSmartGetUserWord(index);
    }

    @Override
    public String getUserWord(int offset, int wordsPerPage) {
        char[] word = LocalEngine.nativeSmartGetUserWord(offset, wordsPerPage);
        // Here a null word stays null instead of becoming an empty string.
        return word == null ? null : new String(word);
    }

    @Override
    public boolean deleteUserWords(int type) {
        return LocalEngine.nativeSmartDeleteUserWords(type);
    }

    @Override
    public boolean deleteUserWord(char[] pCode, boolean isRevertDelow) {
        return LocalEngine.nativeSmartDeleteUserWord(pCode, isRevertDelow);
    }

    @Override
    public void saveUserWordsToDictionary() {
        // Saves to the callback's user dictionary name through the overload below, so the flag is
        // 0.
        saveUserWordsToDictionary(callback.getUserDictFullName());
    }

    @Override
    public int importUserWords(String file, int pos) {
        return LocalEngine.nativeSmartImportUserDirs(file, pos);
    }

    @Override
    public boolean saveUserWords(String full, int flag) {
        return LocalEngine.nativeSmartSaveUserWords(full, flag);
    }

    @Override
    public int loadCustomPhrases(String fullName, int insertPos, boolean sendToEngine) {
        // A null name or a missing file returns 0 without touching the engine.
        if (fullName == null || !new File(fullName).exists()) {
            return 0;
        }
        return LocalEngine.nativeSmartLoadCustomDict(fullName, insertPos, sendToEngine);
    }

    @Override
    public boolean saveCustomPhrases() {
        // Saves to the callback's custom phrase file at position 0, the same file and position
        // initialize loads from.
        return saveCustomPhrases(callback.getCustomPhraseFullName(), 0);
    }

    @Override
    public boolean saveCustomPhrases(String fullName, int pos) {
        return LocalEngine.nativeSmartSaveCustomPhrases(fullName, pos);
    }

    @Override
    public int getCustomPhraseCount() {
        return LocalEngine.nativeSmartGetCustomPhraseCnt();
    }

    @Override
    public CustomPhrases getCustomPhrase(int index) {
        return LocalEngine.nativeSmartGetCustomPhrase(index);
    }

    @Override
    public boolean setCustomPhrasesPos(int type) {
        return LocalEngine.nativeSmartSetCustomPhrasesPos(type);
    }

    @Override
    public void setFuzzyRules(int rules) {
        LocalEngine.nativeSmartSetFuzzyPinyinRules(rules);
    }

    @Override
    public int setSmartFilterStep(int step, int num) {
        return LocalEngine.nativeSmartSetFilterStep(step, num);
    }

    @Override
    public boolean addCustomPhrase(char[] keyString, char[] phrase, int phrasePos) {
        return LocalEngine.nativeSmartAddCustomPhrase(keyString, phrase, phrasePos);
    }

    @Override
    public boolean deleteCustomPhrase(char[] keyString, char[] phrase) {
        return LocalEngine.nativeSmartDelCustomPhrase(keyString, phrase);
    }

    @Override
    public String convertPinyin(char[] keyCode) {
        return LocalEngine.nativeSmartUnicodeToPinyin(keyCode);
    }

    @Override
    public String convertChinese(char[] keyCode, int dictIdx) {
        return LocalEngine.nativeSmartUtilChineseConvert(keyCode, dictIdx);
    }

    @Override
    public int setSmartStrokeFilter(int step) {
        return LocalEngine.nativeSmartStrokeFilter(step);
    }

    @Override
    public boolean saveUserWordsToDictionary(String fullName) {
        // The same native as saveUserWords, with the flag fixed at 0.
        return LocalEngine.nativeSmartSaveUserWords(fullName, 0);
    }

    @Override
    public int queryWordInfo(char[] keySequence, boolean isAbsoluteTarget, boolean isCodeSearch) {
        return LocalEngine.nativeSmartQueryWordInfo(keySequence, isAbsoluteTarget, isCodeSearch);
    }

    @Override
    public int getPredictWordsCount(char[] word, boolean isAddMode) {
        return LocalEngine.nativeSmartGetWordAssociation(word, isAddMode);
    }

    @Override
    public void setCodeConvertType(int type) {
        LocalEngine.nativeSmartSetCodeConvertType(type);
    }

    /**
     * Answers for the class dictionaries loaded through this object.
     */
    @Override
    public ClassDictInfo getClassDictInfo(String fullName, boolean showAll) {
        // Only fullName is used for the lookup; a path never loaded through this object, unloaded
        // since, or cleared by releaseSmartEngine gives null.
        return classDicts.get(fullName);
    }

    @Override
    public boolean loadHotDictionary() {
        String hot = callback.getHotWordFullName();
        // A null hot-word name gives false without calling the engine.
        return hot != null && LocalEngine.nativeSmartLoadHotDict(hot);
    }

    @Override
    public ClassDictInfo loadClassDict(String fullName, boolean isProtectFrequency) {
        // Only a non-null result is recorded; loading the same path again replaces its entry but
        // keeps the entry's first place in the LinkedHashMap order.
        ClassDictInfo info = LocalEngine.nativeSmartLoadClassDict(fullName, isProtectFrequency);
        if (info != null) {
            classDicts.put(fullName, info);
        }
        return info;
    }

    @Override
    public Collection<ClassDictInfo> getLoadedClassDictList() {
        // This is the live values view of the map, in load order, so it shows later loads and
        // unloads.
        return classDicts.values();
    }

    @Override
    public boolean unloadClassDict(String fullName) {
        // The entry is dropped before the engine detaches the dictionary, so it is gone from
        // classDicts even when the native call returns false.
        classDicts.remove(fullName);
        return LocalEngine.nativeSmartDetachClassDict(fullName);
    }

    @Override
    public boolean loadUserDictionary() {
        String user = callback.getUserDictFullName();
        // A null user dictionary name gives false without calling the engine.
        return user != null && LocalEngine.nativeSmartLoadUserDict(user);
    }

    @Override
    public int getMoreCandidateWords() {
        return LocalEngine.nativeSmartGetMoreOutputStringCount();
    }
}

/*
 * Callback the key decoder pulls its resources and settings from. It supplies asset file
 * descriptors for the built-in tables, a 26-key fuzzy map keyed by Short, and class dictionary
 * entries. It also gives full file names for the log, user, custom-phrase and hot-word data, plus
 * rule values and flags for fuzzy matching, shuangpin, prediction and single-word memory.
 */
package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces;

import android.content.res.AssetFileDescriptor;

import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.ClassDictInfo;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.KeySequence;

import java.util.HashMap;
import java.util.List;

/**
 * 按键解码所需资源与设置的回调接口
 */
public interface KeystokeCallback {

    AssetFileDescriptor getSymbolsFd();

    AssetFileDescriptor getPinyinMapFd();

    AssetFileDescriptor getStrokeMapFd();

    AssetFileDescriptor getEnglishMapFd();

    HashMap<Short, KeySequence> get26KeyFuzzyKeyMap();

    AssetFileDescriptor getInternalCustomPhraseFd();

    List<ClassDictInfo> loadClassDicts();

    String getLogFileName();

    String getUserDictFullName();

    String getCustomPhraseFullName();

    String getHotWordFullName();

    int getFuzzyRules();

    int getShuangpinSetting();

    boolean isPredictionEnable();

    boolean isMemorySingleWordEnable();
}

/*
 * Wraps one IKeystokeDecoder behind the SmartDecode API and relays the decoder's callbacks to an
 * outer OnDecodeResultListener. The int decodeState records whether the last activity was
 * keystroke input (PY), point input (HCR) or nothing (NONE). inputSpell, preparePredictWords and
 * inputText after point input set PY; inputPoint sets HCR; reset and some delete tags return it to
 * NONE. Composing and candidate queries check that state and return a fixed default instead of
 * asking the decoder, while dictionary, phrase and user-word calls always delegate. Once
 * setOnDecodeResultHandlerListener registers this object with the decoder, engine events pass
 * through the On* methods here before reaching the outer listener.
 */
package com.evnotec.inputmethod.business.inputdecode.impl;

import android.content.Context;

import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.ClassDictInfo;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.ComposingText;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.CustomPhrases;
import com.evnotec.inputmethod.business.inputdecode.DeleteResult;
import com.evnotec.inputmethod.business.inputdecode.DeleteTag;
import com.evnotec.inputmethod.business.inputdecode.EngineUitils;
import com.evnotec.inputmethod.business.inputdecode.OnInnerDecodeResultListener;
import com.evnotec.inputmethod.business.inputdecode.entity.EngineConstants;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.impl.KeystokeDecoder;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.DecodeResult;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.ICandidateWord;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.IKeystokeDecoder;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.KeystokeCallback;
import com.evnotec.inputmethod.business.inputdecode.interfaces.OnDecodeResultListener;
import com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * SDK-Interface, 作为解码的主要SDK接口. 仅限本地引擎. 手写键入接口双实现.
 */
public class SmartDecodeImpl implements SmartDecode, DecodeResult, OnInnerDecodeResultListener, ComposingText {

    /** 查询状态, 无效. */
    private static final int QUERY_STATE_NONE = 0;
    /** 查询状态, 拼音. */
    private static final int QUERY_STATE_PY = 1;
    /** 查询状态, 手写. */
    private static final int QUERY_STATE_HCR = 2;
    /**
     * 解码状态, 正常, 意味着onReset后状态. 和选择会有调整
     */
    private int decodeState = QUERY_STATE_NONE;

    /** 解码键入引擎 */
    private IKeystokeDecoder keystokeDecoder;

    /** 返回接口 */
    private OnDecodeResultListener resultListener;

    /**
     * 当前实现准备状态
     */
    private volatile boolean prepared;

    /**
     * @param context
     *            上下文
     */
    public SmartDecodeImpl(Context context, KeystokeCallback keystokeCallback) {
        // Without a callback no decoder is built and keystokeDecoder stays null. Methods that then
        // reach the decoder fail with a NullPointerException; only setMap checks for null.
        if (keystokeCallback != null) {
            // The decoder's own init is deferred to init(). This object becomes the decoder's
            // listener only in setOnDecodeResultHandlerListener, so no callbacks arrive here
            // before that call.
            keystokeDecoder = new KeystokeDecoder(context, keystokeCallback);
        }
        // prepared starts false so the first init() runs the decoder's init. It is volatile so a
        // change made by init or release on one thread is seen by prepared() on another.
        prepared = false;
    }

    /***************************************** SmartDecode **********************************************/

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#addCustomPhrase(char[],
     * char[], int) */
    @Override
    public boolean addCustomPhrase(char[] customPhraseStr, char[] comment, int replace) {
        // Custom phrase, user word, dictionary and conversion calls like this one delegate
        // directly and ignore decodeState, so they behave the same in NONE, PY and HCR.
        return keystokeDecoder.addCustomPhrase(customPhraseStr, comment, replace);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#addUserWordToEngine(char[],
     * int) */
    @Override
    public boolean addUserWordToEngine(char[] selectString, int favoritePrivi) {
        // Adds the word as given; onUserword reaches the same decoder method with favoritePrivi
        // fixed at 2.
        return keystokeDecoder.addUserWordToEngine(selectString, favoritePrivi);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#cancelRecognize() */
    @Override
    public void cancelRecognize() {
        switch (decodeState) {
            case QUERY_STATE_HCR:
                break;
            case QUERY_STATE_PY:
                break;
            default:
                break;
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#chooseCandidateWord(int) */
    @Override
    public void chooseCandidateWord(int index) {
        // Candidate selection is blocked only in HCR. In NONE it still reaches the decoder, unlike
        // the combination calls below, which need PY.
        if (decodeState != QUERY_STATE_HCR) {
            keystokeDecoder.chooseCandidateWord(index);
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#chooseCombinationWord(int) */
    @Override
    public void chooseCombinationWord(int index) {
        // Combination words belong to keystroke input, so the call is dropped unless decodeState
        // is PY. For example, right after reset() (NONE) it does nothing.
        if (decodeState == QUERY_STATE_PY) {
            keystokeDecoder.chooseCombinationWord(index);
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#commitFixedText() */
    @Override
    public void commitFixedText() {
        // Committing fixed text is dropped unless the last activity was keystroke input.
        if (decodeState == QUERY_STATE_PY) {
            keystokeDecoder.commitFixedText();
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#convertChinese(char[],
     * int) */
    @Override
    public String convertChinese(char[] py, int index) {
        return keystokeDecoder.convertChinese(py, index);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#convertPinyin(char[]) */
    @Override
    public String convertPinyin(char[] chars) {
        return keystokeDecoder.convertPinyin(chars);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#delete(int) */
    @Override
    public void delete(int iDelID) {
        // Deletion reaches the decoder in NONE and PY. If the decoder reports the result through
        // onDelete, that callback may then move decodeState back to NONE.
        if (decodeState != QUERY_STATE_HCR) {
            keystokeDecoder.delete(iDelID);
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#deleteCustomPhrase(char[],
     * char[]) */
    @Override
    public boolean deleteCustomPhrase(char[] preveiwStr, char[] comment) {
        return keystokeDecoder.deleteCustomPhrase(preveiwStr, comment);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#deleteUserWord(char[],
     * boolean) */
    @Override
    public boolean deleteUserWord(char[] selectString, boolean favorite) {
        return keystokeDecoder.deleteUserWord(selectString, favorite);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#deleteUserWords(int) */
    @Override
    public boolean deleteUserWords(int bmWords) {
        return keystokeDecoder.deleteUserWords(bmWords);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#filter(int) */
    @Override
    public void filter(int filterCode) {
        // Filtering is applied only to a keystroke composition; in NONE or HCR the filter code is
        // discarded.
        if (decodeState == QUERY_STATE_PY) {
            keystokeDecoder.filter(filterCode);
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#focusCandidateWord(int) */
    @Override
    public void focusCandidateWord(int index) {
        switch (decodeState) {
            case QUERY_STATE_HCR:
                break;
            case QUERY_STATE_PY:
                break;
            default:
                break;
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getActivePosForDisplay() */
    @Override
    public int getActivePosForDisplay() {
        // Outside PY there is no keystroke composition to show, so the display position falls back
        // to 0.
        if (decodeState == QUERY_STATE_PY) {
            return keystokeDecoder.getActivePosForDisplay();
        }
        return 0;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getCandidateWord(int) */
    @Override
    public ICandidateWord getCandidateWord(int pos) {
        // Returns null in HCR rather than asking the decoder, so callers must handle null. pos is
        // passed through without a range check.
        return decodeState == QUERY_STATE_HCR ? null : keystokeDecoder.getCandidateWord(pos);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getCandidateWordCount() */
    @Override
    public int getCandidateWordCount() {
        // Reports 0 candidates in HCR, so a loop from 0 to this count never calls getCandidateWord
        // in that state.
        return decodeState == QUERY_STATE_HCR ? 0 : keystokeDecoder.getCandidateWordCount();
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getClassDictInfo(java.lang.String,
     * boolean) */
    @Override
    public ClassDictInfo getClassDictInfo(String dictPath, boolean isUserShortDict) {
        return keystokeDecoder.getClassDictInfo(dictPath, isUserShortDict);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getCombinationSelectPos() */
    @Override
    public int getCombinationSelectPos() {
        // Returns -1 outside PY, a value no valid selection index can take.
        return decodeState == QUERY_STATE_PY ? keystokeDecoder.getCombinationSelectPos() : -1;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getCombinationWord(int) */
    @Override
    public String getCombinationWord(int pos) {
        // Paired with getCombinationWordCount: outside PY the count is 0 and every requested word
        // is null, whatever pos is.
        return decodeState == QUERY_STATE_PY ? keystokeDecoder.getCombinationWord(pos) : null;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getCombinationWordCount() */
    @Override
    public int getCombinationWordCount() {
        return decodeState == QUERY_STATE_PY ? keystokeDecoder.getCombinationWordCount() : 0;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getComposingDisplayText() */
    @Override
    public String getComposingDisplayText() {
        // Returns null outside PY, so callers that measure or concatenate the text must check for
        // null first.
        return decodeState == QUERY_STATE_PY ? keystokeDecoder.getComposingDisplayText() : null;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getComposingTextLength
     * () */
    @Override
    public int getComposingTextLength() {
        // The length is chosen by state. HCR uses getPointTextLength, which returns 0; PY asks the
        // decoder; NONE gives 0.
        switch (decodeState) {
            case QUERY_STATE_HCR:
                return getPointTextLength();
            case QUERY_STATE_PY:
                return keystokeDecoder.getComposingTextLength();
            default:
                return 0;
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getCustomPhrase(int) */
    @Override
    public CustomPhrases getCustomPhrase(int pos) {
        // Like getCustomPhraseCount, this reads the decoder in any state, and pos is not
        // range-checked here.
        return keystokeDecoder.getCustomPhrase(pos);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getCustomPhraseCount
     * () */
    @Override
    public int getCustomPhraseCount() {
        return keystokeDecoder.getCustomPhraseCount();
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getEditCursorPos() */
    @Override
    public int getEditCursorPos() {
        // Returns -1 outside PY, so the cursor is reported as absent rather than at position 0.
        return decodeState == QUERY_STATE_PY ? keystokeDecoder.getEditCursorPos() : -1;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getFixedTextLength() */
    @Override
    public int getFixedTextLength() {
        // Reports 0 fixed characters whenever the state is not PY.
        return decodeState == QUERY_STATE_PY ? keystokeDecoder.getFixedTextLength() : 0;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getInputSpell() */
    @Override
    public String getInputSpell() {
        // Returns null outside PY, even if the decoder still holds spelling typed before
        // inputPoint switched the state to HCR.
        return decodeState == QUERY_STATE_PY ? keystokeDecoder.getInputSpell() : null;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getLoadedClassDictList
     * () */
    @Override
    public Collection<ClassDictInfo> getLoadedClassDictList() {
        return keystokeDecoder.getLoadedClassDictList();
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getNeedRevertArea() */
    @Override
    public int[] getNeedRevertArea() {
        // Returns null outside PY, so no revert area is offered after point input or reset.
        return decodeState == QUERY_STATE_PY ? keystokeDecoder.getNeedRevertArea() : null;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getUserWords(int, int) */
    @Override
    public String getUserWords(int bmWords, int page) {
        // User-word paging and counts are answered by the decoder whatever the input state.
        return keystokeDecoder.getUserWords(bmWords, page);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getUserWordsCount(int) */
    @Override
    public int getUserWordsCount(int bmWords) {
        return keystokeDecoder.getUserWordsCount(bmWords);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#getValidTextLength() */
    @Override
    public int getValidTextLength() {
        // Uses the same state switch as getComposingTextLength, so in HCR both report the 0 from
        // getPointTextLength.
        switch (decodeState) {
            case QUERY_STATE_HCR:
                return getPointTextLength();
            case QUERY_STATE_PY:
                return keystokeDecoder.getValidTextLength();
            default:
                return 0;
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#hasCloudResult() */
    @Override
    public boolean hasCloudResult() {
        // Cloud results are reported only for keystroke input; otherwise false is returned without
        // asking the decoder.
        return decodeState == QUERY_STATE_PY ? keystokeDecoder.hasCloudResult() : false;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#hasMoreCandidateWord(int) */
    @Override
    public boolean hasMoreCandidateWord(int index) {
        // With no keystroke composition there are no further candidates, so false is returned for
        // any index.
        return decodeState == QUERY_STATE_PY ? keystokeDecoder.hasMoreCandidateWord(index) : false;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#importUserWords(java.lang
     * .String, int) */
    @Override
    public int importUserWords(String filePath, int bmWords) {
        return keystokeDecoder.importUserWords(filePath, bmWords);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#init() */
    @Override
    public void init() {
        // init runs once: while prepared is true, later calls return here until release() clears
        // the flag.
        if (prepared) {
            return;
        }
        // The decoder is initialised before prepared is set. prepared() therefore turns true only
        // after the decoder's init has returned, and an exception there leaves it false.
        keystokeDecoder.init();

        // A fresh init starts with no input state, so the gated calls behave as they do right
        // after reset.
        decodeState = QUERY_STATE_NONE;
        prepared = true;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#inputPoint(int, int,
     * long, int) */
    @Override
    public void inputPoint(int x, int y, long tick, int pointID) {
        // Point input only records the HCR state here. From now on, candidate, delete, decode and
        // reset calls skip the decoder until inputSpell, inputText, preparePredictWords, reset or
        // a qualifying onDelete changes the state.
        decodeState = QUERY_STATE_HCR;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#inputSpell(char,
     * java.lang.String) */
    @Override
    public void inputSpell(char py, String context) {
        int oldstate = decodeState;
        // The decoder processes the key before the state changes, so any callback it makes during
        // this call still sees the previous decodeState.
        keystokeDecoder.inputSpell(py, context);
        // Every spelling key puts the wrapper into PY, which enables the PY-only queries even if
        // it was in HCR.
        decodeState = QUERY_STATE_PY;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#inputText(java.lang
     * .String, int, int) */
    @Override
    public void inputText(String context, int action, int count) {
        // Text that arrives while in HCR is not handed to the decoder; it only switches the state
        // to PY. A second identical call would then reach the decoder. In NONE or PY the text is
        // forwarded and the state stays unchanged.
        if (decodeState == QUERY_STATE_HCR) {
            decodeState = QUERY_STATE_PY;
        } else {
            keystokeDecoder.inputText(context, action, count);
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#isSpellEmpty() */
    @Override
    public boolean isSpellEmpty() {
        // Outside PY the spell is reported empty (true) without asking the decoder.
        return decodeState == QUERY_STATE_PY ? keystokeDecoder.isSpellEmpty() : true;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#loadClassDict(java.lang
     * .String, boolean) */
    @Override
    public ClassDictInfo loadClassDict(String dictPath, boolean isUserShortDict) {
        // Loading and unloading class dictionaries always goes to the decoder, including during
        // HCR point input.
        return keystokeDecoder.loadClassDict(dictPath, isUserShortDict);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#loadCustomPhrases(java
     * .lang.String, int, boolean) */
    @Override
    public int loadCustomPhrases(String fileName, int pos, boolean keep) {
        return keystokeDecoder.loadCustomPhrases(fileName, pos, keep);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#loadHotDictionary() */
    @Override
    public boolean loadHotDictionary() {
        return keystokeDecoder.loadHotDictionary();
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#loadUserDictionary() */
    @Override
    public boolean loadUserDictionary() {
        return keystokeDecoder.loadUserDictionary();
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.OnInnerDecodeResultListener#onChoose(int, int,
     * java.lang.String, java.lang.String, int, boolean) */
    @Override
    public void onChoose(int after, int before, String selection, String spell, int beenSend, boolean recScwReady) {
        // Each relay below drops its event when no outer listener is set, which happens before
        // setOnDecodeResultHandlerListener and after recycleReference.
        if (resultListener != null) {
            // The six arguments are passed on unchanged and in the same order.
            resultListener.onChoose(after, before, selection, spell, beenSend, recScwReady);
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.OnInnerDecodeResultListener#onCommand(int) */
    @Override
    public void onCommand(int command) {
        if (resultListener != null) {
            resultListener.onCommand(command);
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.OnInnerDecodeResultListener#onDelete(int, int) */
    @Override
    public void onDelete(int delLen, int delTag) {
        // The listener sees the delete before the state is cleared below, so any queries it makes
        // still use the current decodeState.
        if (resultListener != null) {
            resultListener.onDelete(delLen, delTag);
        }
        // In NONE nothing changes. Otherwise tag values 3 (DeleteTag.REPEAT), 2
        // (DeleteTag.RELEASE) and 4 (the value of DeleteResult.NO_DELETE) end the composition by
        // setting NONE, while 1 (PRESS) and 0 (HANDLE) keep the state. For example, a delete with
        // tag 2 while in PY leaves the wrapper in NONE.
        if (decodeState != QUERY_STATE_NONE) {
            // 特殊处理
            if (delTag == DeleteTag.REPEAT || delTag == DeleteTag.RELEASE || delTag == DeleteResult.NO_DELETE) {
                // 长按删除完毕
                decodeState = QUERY_STATE_NONE;
            }
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.OnInnerDecodeResultListener#onError(int, int) */
    @Override
    public void onError(int errorCode, int refreshState) {
        if (resultListener != null) {
            resultListener.onError(errorCode, refreshState);
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.OnInnerDecodeResultListener#onPinyin(java.lang.String) */
    @Override
    public String onPinyin(String py) {
        // Pinyin conversion is answered by the decoder itself rather than by the outer listener.
        // py must be non-null because toCharArray is called on it.
        return keystokeDecoder.convertPinyin(py.toCharArray());
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.OnInnerDecodeResultListener#onPredict(java.lang.String,
     * boolean, boolean) */
    @Override
    public boolean onPredict(String spell, boolean isContact, boolean isPriority) {
        // The outer listener's answer is returned as it is.
        if (resultListener != null) {
            return resultListener.onPredict(spell, isContact, isPriority);
        }
        // With no listener, the prediction is reported as not handled.
        return false;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.OnInnerDecodeResultListener#onResult(int, int) */
    @Override
    public void onResult(int refreshType, int length) {
        if (resultListener != null) {
            // Passes this object as the DecodeResult, so the listener reads results back through
            // this wrapper. If it then calls getCandidateWordCount while in HCR, it gets 0.
            resultListener.onResult(refreshType, this, length);
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.OnInnerDecodeResultListener#onText(int, java.lang
     * .String, int) */
    @Override
    public void onText(int err, String text, int isSplitMode) {
        if (resultListener != null) {
            resultListener.onText(err, text, isSplitMode);
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.OnInnerDecodeResultListener#onUserword(java.lang
     * .String) */
    @Override
    public void onUserword(String word) {
        // Only words of two or more characters are added back to the engine. null and
        // one-character words such as "a" are ignored, while "ab" is added.
        if (word != null && word.length() > 1) {
            // The engine-type constant ENGINE_TYPE_KEYSTOKE, value 2, is passed as the
            // favoritePrivi argument.
            keystokeDecoder.addUserWordToEngine(word.toCharArray(), EngineConstants.ENGINE_TYPE_KEYSTOKE);
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#preparePredictWords(java.lang.String,
     * boolean) */
    @Override
    public void preparePredictWords(String spell, boolean isContact) {
        // The decoder prepares the predictions first. The state then becomes PY, so later PY-only
        // calls such as toDecode and hasMoreCandidateWord reach the decoder.
        keystokeDecoder.preparePredictWords(spell, isContact);
        decodeState = QUERY_STATE_PY;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#prepared() */
    @Override
    public boolean prepared() {
        return prepared;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#queryWordInfo(char[],
     * boolean, boolean) */
    @Override
    public int queryWordInfo(char[] state, boolean isSource, boolean isContact) {
        // Word info lookups bypass decodeState and always ask the decoder.
        return keystokeDecoder.queryWordInfo(state, isSource, isContact);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#recycleReference() */
    @Override
    public void recycleReference() {
        // The outer listener is dropped first, so any callback raised while the decoder recycles
        // its own references is no longer forwarded.
        resultListener = null;
        keystokeDecoder.recycleReference();
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#release() */
    @Override
    public void release() {
        // release is skipped unless init has run, and it leaves decodeState as it was; the next
        // init sets it back to NONE.
        if (!prepared) {
            return;
        }
        keystokeDecoder.release();
        prepared = false;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#reset() */
    @Override
    public void reset() {
        // In HCR the decoder reset is skipped and only the state is cleared; in NONE or PY the
        // decoder is reset too.
        if (decodeState != QUERY_STATE_HCR) {
            keystokeDecoder.reset();
        }
        // Whatever the previous state, the wrapper ends in NONE, so the gated queries return their
        // defaults until new input arrives.
        decodeState = QUERY_STATE_NONE;
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#resetChoice() */
    @Override
    public void resetChoice() {
        // Unlike reset, this always reaches the decoder and leaves decodeState untouched.
        keystokeDecoder.resetChoice();
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#saveCustomPhrases(java
     * .lang.String, int) */
    @Override
    public boolean saveCustomPhrases(String fileName, int pos) {
        // Phrase and user-word saving ignores decodeState, and the decoder's success flag is
        // returned unchanged.
        return keystokeDecoder.saveCustomPhrases(fileName, pos);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#saveUserWords(java.lang
     * .String, int) */
    @Override
    public boolean saveUserWords(String filePath, int bmWords) {
        return keystokeDecoder.saveUserWords(filePath, bmWords);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#saveUserWordsToDictionary() */
    @Override
    public void saveUserWordsToDictionary() {
        keystokeDecoder.saveUserWordsToDictionary();
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#setCandidateWords(java.util
     * .List, int) */
    @Override
    public void setCandidateWords(List<? extends ICandidateWord> candidateWords, int validSize) {
        // The list and validSize go straight to the decoder in any state.
        keystokeDecoder.setCandidateWords(candidateWords, validSize);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#setCodeConvertType(int) */
    @Override
    public void setCodeConvertType(int codeType) {
        // 参数3: 编码转换类型
        keystokeDecoder.setParam(KeystokeDecoder.SmartParams.PARAM_TYPE_LANG, codeType);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#setCustomPhrasesPos(int) */
    @Override
    public boolean setCustomPhrasesPos(int pos) {
        return keystokeDecoder.setCustomPhrasesPos(pos);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#setEditCursorPos(int) */
    @Override
    public void setEditCursorPos(int newCursorPoa) {
        // Cursor moves are accepted only in PY, which matches getEditCursorPos reporting -1 in
        // every other state.
        if (decodeState == QUERY_STATE_PY) {
            keystokeDecoder.setEditCursorPos(newCursorPoa);
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#setEnglishUpperCase(boolean) */
    @Override
    public void setEnglishUpperCase(boolean isUpperCase) {
        // 参数4: 英文大写
        keystokeDecoder.setParam(KeystokeDecoder.SmartParams.PARAM_TYPE_UPPER, EngineUitils.getBooleanValue(isUpperCase));
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#setFuzzyRules(int) */
    @Override
    public void setFuzzyRules(int rule) {
        // 参数2: 模糊音规则
        keystokeDecoder.setParam(KeystokeDecoder.SmartParams.PARAM_TYPE_FUZZY, rule);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#setGestureEnable(boolean
     * ) */
    @Override
    public void setGestureEnable(boolean isGestureEnable) {

    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#setHcrEngineMode(int)
     * */
    @Override
    public void setHcrEngineMode(int hcrEngineMode) {

    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#setInputMode(int) */
    @Override
    public boolean setInputMode(int mode) {
        // 参数1: 输入模式
        return keystokeDecoder.setParam(KeystokeDecoder.SmartParams.PARAM_TYPE_METHOD, mode);
    }


    /**替换表
     * @param map
     *            替换map
     */
    public void setMap(Map<String, String> map) {
        // This is the only method that checks for a missing decoder; without one the map is
        // ignored.
        if(keystokeDecoder != null){
            keystokeDecoder.setTextReplaceMap(map);
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#setOnDecodeResultHandlerListener
     * (com.evnotec.inputmethod.business.inputdecode.interfaces.OnDecodeResultListener) */
    @Override
    public void setOnDecodeResultHandlerListener(OnDecodeResultListener listener) {
        // The outer listener is stored here, while the decoder is given this object, so every
        // engine event goes through the On* relay methods above. Passing null keeps the
        // registration but stops the forwarding.
        resultListener = listener;
        keystokeDecoder.setOnDecodeResultHandlerListener(this);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#setRecogManner(int) */
    @Override
    public void setRecogManner(int recogType) {

    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#setShuangPinType(int) */
    @Override
    public void setShuangPinType(int shuangpinType) {
        keystokeDecoder.setShuangPinType(shuangpinType);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#setTimeout() */
    @Override
    public void setTimeout() {
        switch (decodeState) {
            case QUERY_STATE_HCR:
                break;
            case QUERY_STATE_PY:
                break;
            default:
                break;
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#setWritingArea(int, int,
     * int, int) */
    @Override
    public void setWritingArea(int x, int y, int width, int height) {

    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#toDecode() */
    @Override
    public void toDecode() {
        // Decoding starts only for keystroke input; in NONE or HCR the call does nothing.
        if (decodeState == QUERY_STATE_PY) {
            keystokeDecoder.toDecode();
        }
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#unloadClassDict(java
     * .lang.String) */
    @Override
    public boolean unloadClassDict(String dictPath) {
        return keystokeDecoder.unloadClassDict(dictPath);
    }

    /* @see com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode#saveCustomPhrases() */
    @Override
    public boolean saveCustomPhrases() {
        return keystokeDecoder.saveCustomPhrases();
    }

    /** 识别状态下面, 点阵串长度. */
    private int getPointTextLength() {
        // Returns 0 in every case, so getComposingTextLength and getValidTextLength both report 0
        // in HCR.
        return 0;
    }

    @Override
    public ComposingText getComposingText() {
        // Returns the same object rather than a copy, so the view follows later state changes.
        return this;
    }
}

/*
 * Turns key presses into candidate lists by driving an input engine on an engine thread and
 * reporting each outcome to a listener through a second handler. Public calls that change state
 * post numbered messages to DecodeHandler, which runs each one under lock. Dictionary and phrase
 * queries call the engine directly under the same lock. Every refresh takes a ResultElement from
 * the pool, stores it as currentResult and posts it to NotifyHandler, which makes it
 * displayedResult; the getters read displayedResult, so they match what the listener was last
 * told. The choose stack records partial choices against positions in the spell buffer. Choosing,
 * deleting and committing rebuild engine input from the top element's remaining spell plus the
 * unconsumed tail of the buffer.
 */
package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.ClassDictInfo;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.CustomPhrases;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.SmartResult;
import com.evnotec.inputmethod.business.inputdecode.EngineUitils;
import com.evnotec.inputmethod.business.inputdecode.OnInnerDecodeResultListener;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.impl.shuangping.ShuangPinHelper;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.ICandidateWord;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.IKeystokeDecoder;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.KeystokeCallback;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.KeystokeStrategy;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.LocalKeystokeInput;
import com.evnotec.thread.ThreadPool;
import com.evnotec.util.DBLitepalManager;
import com.evnotec.util.log.Logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class KeystokeDecoder implements IKeystokeDecoder {

	private static final String TAG = "KeystokeDecoder";
	/**
	 * Receives the numbered requests posted by the public methods and runs them in order on the
	 * engine thread's looper.
	 */
	private DecodeHandler decodeHandler;
	/**
	 * 提示消息的处理线程，处于主线程
	 */
	private NotifyHandler notifyHandler;

	/**
	 * Held for each DecodeHandler message and for the direct engine calls in the public methods,
	 * so a direct call waits until the request being handled has finished.
	 */
	private final byte[] lock = new byte[0];

	/**
	 * engine interface
	 */
	private LocalKeystokeInput engineInput;

	/**
	 * Stack of partial choices. The top element holds the text chosen so far, its codes, the
	 * buffer index where unconsumed spell starts, and any spell already fixed but not yet turned
	 * into text. It is emptied by clearCandidateList and by commitPendingText.
	 */
	private ArrayList<ChooseStackElement> chooseStack;
	/**
	 * 当前输入的拼音编码，如：wo，ni等
	 */
	private SpellBuffer spellBuffer;

	/**
	 * Combin marks an element pushed by chooseCandidateAt when a spelling segment is fixed;
	 * Candidate marks one pushed by pushCandidateChoice when a word is chosen.
	 */
	private enum ComposingStackType {
		Combin, Candidate
	}
	
	/**
	 * Cleared at the start of each candidate choice; if it is non-null when a choice finishes, it
	 * is sent as a pending prediction in place of the composed text.
	 */
	private String pendingPredictText;

	private class ChooseStackElement {
		ComposingStackType type;
		/**
		 * Index in the spell buffer where input not covered by this element begins.
		 */
		int spellPos;// 起始位置
		/**
		 * 当前选择的词语汉字内容，
		 */
		String chosenText;// 已选择汉字
		/**
		 * Codes of the chosen words concatenated in choice order; null when the latest chosen word
		 * carried no code.
		 */
		String chosenCode;
		/**
		 * 当前选择后的剩余编码
		 */
		String remainingSpell;// 未选择的拼音
	}

	/**
	 * 当前上屏汉字
	 */
	private String composedText;

	/**
	 * Current mode value. It is set from the input method by applyInputMode, from the strategy on
	 * each spell key and on every clear, to 83886080 by handlePredict, and to the caller's type by
	 * setCandidateList.
	 */
	private int decodeType;

	/**
	 * Set when a combination is chosen outside decode type 50331648. While it is set, new results
	 * keep their combination highlight and isCandidateChanged skips its comparison; the next key
	 * clears it.
	 */
	private boolean candidateSelected;

	private PredictPrefix predictPrefix;
	
	private KeystokeCallback callback;
	
	private KeystokeStrategy strategy;

	private OnInnerDecodeResultListener resultListener;

	/**
	 * Zero turns shuangpin conversion off. Any other value is handed to ShuangPinHelper, and
	 * conversion applies only while decodeType is 16777216.
	 */
	private int shuangpinType = 0;
	
	/**
	 * Maps a composing text to a replacement word shown as the first candidate. It is loaded from
	 * the database on first use unless setTextReplaceMap has supplied a map.
	 */
	private Map<String, String> textReplaceMap;
	
	private ShuangPinHelper shuangPinHelper;

	private SparseIntArray settings;//用于存储相关设置，比如模式，模糊规则等的持久设置

	/**
	 * the first candidate is code
	 */
	private boolean skipFirstCandidate;

	/**
	 * Shared by refreshCandidatesResult and setCandidateList so that result objects and their
	 * lists are reused rather than allocated on every key.
	 */
	private DecodeResultPool resultPool;

	/**
	 * Latest result built on the engine thread; decoding logic reads it and edits it in place, for
	 * example the edit cursor and combination count.
	 */
	private ResultElement currentResult;
	/**
	 * Result the notify handler last accepted. Public getters read it so their answers match what
	 * the listener was told.
	 */
	private ResultElement displayedResult;
	/**
	 * Result most recently posted and not yet superseded; it is read and written together with
	 * displayedResult under notifyLock.
	 */
	private ResultElement postedResult;
	private final Object notifyLock = new Object();

	/**
	 * Set by a delete of type 3. Together with deleteTagFlag it swallows further deletes once such
	 * a sequence has emptied a non-empty buffer; a delete of type 1 or 2 clears both flags.
	 */
	private boolean pendingDeleteTag;
	private boolean deleteTagFlag;
	
	/**
	 * Stroke-filter position last applied by refreshForPredictPos, with -1 for none. A value of 0
	 * also makes getPredictCandidateCount keep the count it is given.
	 */
	private int predictMode;

	/**
	 * Codes collected across chooseSpellCandidate calls until a choice finishes the input; the
	 * whole string is then offered as a user code and emptied.
	 */
	private String pendingCodeText;
	/**
	 * decode the spell and input the engine.
	 */
	private void decodeSpell() {
		// Empty input leaves the current result untouched.
		int length = spellBuffer.length();
		if (0 >= length) {
			return;
		}

		// not chinese input, send it.
		if (!SmartResultType.isSmartChineseType(decodeType)) {
			refreshComposition(true);
			return;
		}

		ResultElement currResult = currentResult;
		if (currResult == null) {
			return;
		}
		// Forgets the stroke filter so that the next filter request is applied even if it names
		// the old position.
		this.predictMode = -1;

		String prefixCode = "";
		String spellBufferString = null;
		int iCandCount = 0;
		// The engine is re-fed from scratch: either the top element's remaining spell followed by
		// the buffer tail from its spellPos, or the whole buffer.
		engineInput.resetKeyProcessing(0);
		if (!chooseStack.isEmpty()) {
			ChooseStackElement element = getTopChooseElement();
			int iStart = element.spellPos;
			// This is the total code the engine will see, and anything over 63 is cut from the end
			// of the tail. Example: remaining spell of 10, buffer of 70 and spellPos 5 give 75, so
			// 12 characters are dropped and keys 5 to 57 are fed.
			int allLength = length + element.remainingSpell.length() - element.spellPos;
			if (iStart <= length) {
				int iSmartFilterCount = 0;
				if (allLength > 63) {
					iSmartFilterCount = allLength - 63;
				}
				StringBuffer sb = new StringBuffer();

				prefixCode = element.remainingSpell.toLowerCase(Locale.getDefault());
				feedSpellChars(prefixCode, true);
				sb.append(prefixCode);
				for (int i = iStart; i < length - iSmartFilterCount; i++) {
					engineInput.processInputKey(spellBuffer.charAt(i), spellBuffer.getCodeAt(i));
				}
				sb.append(spellBuffer.substringRange(iStart, length - iSmartFilterCount));
				iCandCount = engineInput.getCandidateWordsCount(true);

				spellBufferString = sb.toString();
			}
		} else {
			for (int i = 0; i < length; i++) {
				engineInput.processInputKey(spellBuffer.charAt(i), spellBuffer.getCodeAt(i));
			}
			spellBufferString = spellBuffer.substringRange(0, length);
			// The stack is empty on this branch, so the count request always passes false.
			iCandCount = engineInput.getCandidateWordsCount(!chooseStack.isEmpty());
		}

		// 3 return result to upper layer
		refreshCandidatesResult(iCandCount, currResult.combinationCount, false, currResult.combinationSelectPos, currResult.composingDisplayText, currResult.validTextLength, currResult.activePos, spellBufferString, prefixCode.length());
	}

	/**
	 * Static, so it is shared by every decoder instance. It is set after a candidate carrying a
	 * pinyin-error hint is chosen, so that the next finishing choice does not learn its code;
	 * refreshComposition clears it.
	 */
	private static boolean suppressCommit;

	/**
	 * Reads currentResult, not the displayed one, so it reflects the engine thread's own latest
	 * state.
	 */
	private boolean hasNoCandidates() {

		return getCurrentCandidateCount() <= 0;
	}

	private boolean isSpellBufferEmpty() {
		return spellBuffer.length() <= 0;
	}
	
	/**
	 * Static listener shared by all instances; it is called about 10 ms after each reset message
	 * is handled.
	 */
	private static OnCandidateClearedListener candidateClearedListener;
	
	public static void setOnCandidateClearedListener(OnCandidateClearedListener listener) {
		candidateClearedListener = listener;
	}
	
	/**
	 * Bound to the engine thread's looper, so requests run one at a time and in the order they
	 * were posted, away from the caller's thread.
	 */
	private class DecodeHandler extends Handler {
		public DecodeHandler() {
			super(ThreadPool.getLocalEngineThread().getLooper());
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Keeps direct engine calls from the public methods from running in the middle of a
			// request.
			synchronized (lock) {
				int result = 0;
				switch (msg.what) {
				case 1:// spell
					handleSpellKey((String) msg.obj, (char) msg.arg1);
					break;
				case 2:// text
					commitCandidateText((String) msg.obj, msg.arg1, msg.arg2);
					break;
				case 3:// delete
					// The mode is captured before handling because handleDeleteTag can reset
					// decodeType through clearCandidateList; the report carries the mode in force
					// when the key arrived.
					int _decodeType = decodeType;
					result = handleDeleteTag(msg.arg1);
					// A result of -1 means the delete was swallowed (type 1 or 2, or a suppressed
					// repeat), so nothing is reported.
					if (-1 != result) {
						sendDeleteResult(_decodeType, result);
					}
					break;
				case 4:// choose position
					handleChooseCandidate(msg.arg1);
					break;
				case 5:
					refreshForChoose(msg.arg1);
					break;
				case 6:// init
					initEngine();
					break;
				case 7:// release
					releaseSmartEngine();
					break;
				case 8:// reset
					refreshComposition(EngineUitils.isValueTrue(msg.arg1));
					// Posting with a short delay runs the listener on the engine thread after this
					// message and its lock have finished.
					if(candidateClearedListener != null){
						postDelayed(clearRunnable, 10);
					}
					break;
				case 9:// saveUserWordsToEngine
					saveUserWordsToEngine();
					break;
				case 10:// loadHotDictionary
					loadHotDictionaryInternal();
					break;
				case 11:// loadUserDictionary
					loadUserDictionaryInternal();
					break;
				case 12:
					refreshForPredictPos(msg.arg1);
					break;
				case 13:
					resetChoosePosition();
					break;
				case 14:// apply engine param
					applySetting(msg.arg1, msg.arg2);
					break;
				case 15:
					decodeSpell();
					break;
				case 16:
					handlePredict((String) msg.obj, EngineUitils.isValueTrue(msg.arg1));
					break;
				case 17:
					addUserWordChars((char[]) msg.obj, msg.arg1);
					break;
				case 18:
					setCandidateList((List<ICandidateWord>) msg.obj, msg.arg1);
					break;
				case 19:
					setEditCursorInternal(msg.arg1);
					break;
				case 20:
					commitPendingText();
					break;
				default:
					break;
				}
			}

		}
		
		/**
		 * Reads the static listener when it runs, not when it was posted.
		 */
		private Runnable clearRunnable = new Runnable() {

			@Override
			public void run() {
				candidateClearedListener.onCandidateCleaered();
				
			}
		};
	}

	/**
	 * Reuses result elements. An element becomes free when NotifyHandler replaces it as the
	 * displayed result, or when it is dropped before being shown. pooled is volatile because recycle runs on the notify thread and obtain
	 * runs on the engine thread.
	 */
	private static class DecodeResultPool {
		/**
		 * Holds every element obtain has created. obtain scans for one flagged pooled and grows
		 * the list only when none is free.
		 */
		ArrayList<ResultElement> results = new ArrayList<KeystokeDecoder.ResultElement>();

		ResultElement obtain() {
			if (Logging.isDebugLogging()) {
				Logging.d(TAG, "pool size : " + results.size());
			}
			ResultElement _result = null;
			for (ResultElement element : results) {
				if (element.pooled) {
					_result = element;
					break;
				}
			}
			if (null == _result) {
				_result = new ResultElement();
				results.add(_result);
			} else {
				// Claims a free element whose fields recycle has already reset.
				_result.pooled = false;
			}

			return _result;
		}
	}

	/**
	 * @hide
	 */
	public KeystokeDecoder(Context context, KeystokeCallback callback) {
		engineInput = new KeystokeInputImpl(context, callback);
		this.callback = callback;
		// DecodeHandler binds to the engine thread. NotifyHandler has no looper argument, so it
		// binds to the looper of the thread running this constructor.
		decodeHandler = new DecodeHandler();
		notifyHandler = new NotifyHandler();
		spellBuffer = new SpellBuffer();
		settings = new SparseIntArray();
		resultPool = new DecodeResultPool();
		chooseStack = new ArrayList<KeystokeDecoder.ChooseStackElement>();
		composedText = "";
		pendingCodeText = "";
		candidateSelected = false;
		predictPrefix = new PredictPrefix();
		predictMode = -1;
		shuangPinHelper = new ShuangPinHelper(context);
		// The shuangpin setting is read once here; applySetting reads it again whenever the input
		// method changes.
		shuangpinType = this.callback.getShuangpinSetting(); 
		if(shuangpinType != 0){
			shuangPinHelper.setShuangpinType(shuangpinType);
		}
	}

	private void resetChoosePosition() {
		// Passing -1 undoes the candidate position that chooseSpellCandidate sets in decode type
		// 16777216.
		engineInput.setChoosePostion(-1);
	}

	private void saveUserWordsToEngine() {
		engineInput.saveUserWordsToDictionary();
	}

	/**
	 * Delivers results to the listener on its own thread. Result messages also decide which
	 * element counts as displayed.
	 */
	private class NotifyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// result
				ResultElement _result = (ResultElement) msg.obj;
				synchronized (notifyLock) {
					// Ignores an element that is no longer the latest post.
					if (_result != postedResult) {
						break;
					}
					// The old displayed element returns to the pool only once a newer one is
					// accepted, so the element the getters read stays intact until it is replaced.
					// A null post, made on clear, leaves displayedResult null and the getters
					// report empty values.
					if (displayedResult != null && displayedResult != _result) {
						displayedResult.recycle();
					}
					displayedResult = _result;
				}
				if (null != resultListener) {
					resultListener.onResult(msg.arg1, msg.arg2);
				}
				break;
			case 2:// error
				if (null != resultListener) {
					resultListener.onError(msg.arg1, msg.arg2);
				}
				break;
			case 3:// text
				if (null != resultListener) {
					resultListener.onText(msg.arg1, (String) msg.obj, msg.arg2);
				}
				break;
			case 4:// delete
				if (null != resultListener) {
					resultListener.onDelete(msg.arg1, msg.arg2);
				}
				break;
			case 5:// choose
				if (null != resultListener) {
					ChooseObj obj = (ChooseObj) msg.obj;
					resultListener.onChoose(msg.arg1, obj.choice, obj.word, obj.composedText, obj.spellLength, obj.fromEngine);
				}
				break;
			case 6:
				// without a listener, or when the listener declines, the decoder is reset
				boolean result = false;
				if (null != resultListener) {
					result = resultListener.onPredict((String) msg.obj, EngineUitils.isValueTrue(msg.arg1), EngineUitils.isValueTrue(msg.arg2));
				}
				if (!result) {
					reset();
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	public boolean addCustomPhrase(char[] section, char[] phrase, int iPriority) {
		boolean result = false;
		synchronized (lock) {
			result = engineInput.addCustomPhrase(section, phrase, iPriority);
		}
		return result;
	}

	@Override
	public boolean addUserWordToEngine(char[] chars, int flag) {
		// Only queued; true means the request was posted, not that the word was added.
		decodeHandler.obtainMessage(17, flag, 0, chars).sendToTarget();
		return true;
	}

	@Override
	public void chooseCandidateWord(int position) {
		decodeHandler.obtainMessage(4, position, 0).sendToTarget();
	}

	@Override
	public void chooseCombinationWord(int position) {
		// Dropping pending choose messages keeps only the latest combination choice.
		decodeHandler.removeMessages(5);
		decodeHandler.obtainMessage(5, position, 0).sendToTarget();
	}

	@Override
	public void commitFixedText() {
		// Any earlier commit request still queued is dropped, so only one commit runs.
		decodeHandler.removeMessages(20);
		decodeHandler.sendEmptyMessage(20);
	}
	
	/**
	 * Snapshot taken on the engine thread, so the listener sees the composed text and spell length
	 * as they were at the moment of the choice.
	 */
	private class ChooseObj {
		int choice;
		String word;
		boolean fromEngine;
		String composedText;
		int spellLength;
	}

	@Override
	public String convertChinese(char[] chars, int flag) {
		String strResult = null;
		synchronized (lock) {
			strResult = engineInput.convertChinese(chars, flag);
		}
		return strResult;
	}

	@Override
	public String convertPinyin(char[] chars) {
		String strResult = null;
		synchronized (lock) {
			strResult = engineInput.convertPinyin(chars);
		}
		return strResult;
	}

	@Override
	public void delete(int key) {
		// key is the delete type read by handleDeleteTag: 1 and 2 reset the delete-tag state and 3
		// marks it pending.
		decodeHandler.obtainMessage(3, key, 0).sendToTarget();
	}

	@Override
	public boolean deleteCustomPhrase(char[] section, char[] phrase) {
		boolean result = false;
		synchronized (lock) {
			result = engineInput.deleteCustomPhrase(section, phrase);
		}
		return result;
	}

	@Override
	public boolean deleteUserWord(char[] chars, boolean deleteAll) {
		boolean result = false;
		synchronized (lock) {
			result = engineInput.deleteUserWord(chars, deleteAll);
		}
		return result;
	}

	@Override
	public boolean deleteUserWords(int position) {
		boolean result = false;
		synchronized (lock) {
			result = engineInput.deleteUserWords(position);
		}
		return result;
	}

	// 过滤词组，对已得到的词组，根据字符（如形码）进行过滤
	@Override
	public void filter(int key) {
		// Only the latest filter position stays queued.
		decodeHandler.removeMessages(12);
		decodeHandler.obtainMessage(12, key, 0).sendToTarget();
	}

	@Override
	public int getActivePosForDisplay() {
		int _result = 0;
		ResultElement result = displayedResult;
		if (result == null) {
			_result = 0;
		} else {
			_result = result.activePos;
		}

		return _result;
	}

	/**
	 * With skipFirstCandidate set, position 1 yields -1, which callers treat as the single leading
	 * candidate, and positions above 1 move down by one, so 3 becomes 2. Position 0, and every
	 * position without the flag, pass through unchanged.
	 */
	private int adjustCandidateIndex(int position) {
		if (skipFirstCandidate) {
			if (position == 1) {
				return -1;
			}
			if (position > 1) {
				position--;
			}
		}
		return position;
	}

	// if error occurs , null returned ;
	@Override
	public ICandidateWord getCandidateWord(int position) {
		// Positions within the cached list are read from it. Later positions are fetched from the
		// engine and appended to that list, so reading positions in increasing order keeps list
		// index and position in step. A replacement entry holds list slot 0, so the engine index
		// is one lower.
		int mCount = getCandidateWordCount();
		ICandidateWord _result = null;
		if (position < mCount && position >= 0) {
			ArrayList<ICandidateWord> mWords = displayedResult.candidates;
			if (position < mWords.size()) {
				_result = mWords.get(position);
			} else if (null != engineInput) {
				_result = getCandidateFromEngine(mWords, displayedResult.hasReplaceText ? position - 1 : position);
			}
			// In decode type 50331648 the letters beyond the typed spell follow the upper-case
			// setting; the word object is changed in place.
			if (null != _result && decodeType == 50331648 && _result instanceof SmartResult) {
				String str = adjustCaseOfSuffix(_result.getWord());
				((SmartResult) _result).setWord(str);
			}
		}
		return _result;
	}

	/**
	 * Example: spell "ab" and word "abcd" give "abcd" with upper-case off and "abCD" with it on.
	 * Words no longer than the spell come back unchanged.
	 */
	private String adjustCaseOfSuffix(String word) {
		if (TextUtils.isEmpty(word)) {
			return word;
		}
		int iSpellLen = spellBuffer.length();
		int iWordLen = word.length();
		String str = null;
		if (iSpellLen < iWordLen) {
			str = word.substring(iSpellLen, iWordLen);
			if (EngineUitils.isValueTrue(settings.get(SmartParams.PARAM_TYPE_UPPER))) {
				str = str.toUpperCase(Locale.getDefault());
			} else {
				str = str.toLowerCase(Locale.getDefault());
			}
			word = word.substring(0, iSpellLen).concat(str);
		}
		return word;
	}

	@Override
	public int getCandidateWordCount() {

		int result = 0;
		ResultElement _result = displayedResult;
		if (_result == null) {
			result = 0;
		} else {
			result = _result.candidateCount;
		}
		return result;
	}

	@Override
	public int getCombinationSelectPos() {
		int _result = 0;
		ResultElement result = displayedResult;
		if (result == null) {
			_result = -1;
		} else {
			_result = result.combinationSelectPos;
		}

		return _result;
	}

	@Override
	public String getCombinationWord(int position) {
		String _result = null;
		// An out-of-range position, including any position when nothing is displayed, gives null.
		if (position < 0 || position >= getCombinationWordCount()) {
			return null;
		}
		ResultElement result = displayedResult;
		ArrayList<String> mWords = result.combinations;
		_result = mWords.get(position);
		return _result;
	}

	@Override
	public int getCombinationWordCount() {
		int _result = 0;
		ResultElement result = displayedResult;
		if (result == null) {
			_result = 0;
		} else {
			_result = result.combinationCount;
		}

		return _result;
	}

	@Override
	public String getComposingDisplayText() {
		String result = null;
		ResultElement _result = displayedResult;
		if (_result == null) {
			result = null;
		} else {
			result = _result.composingDisplayText;
		}
		return result;
	}

	@Override
	public int getComposingTextLength() {
		return getDisplayedInputLength();
	}

	@Override
	public ClassDictInfo getClassDictInfo(String filePath, boolean isHugeDict) {
		return null;
	}

	@Override
	public Collection<ClassDictInfo> getLoadedClassDictList() {
		return null;
	}

	@Override
	public CustomPhrases getCustomPhrase(int index) {
		CustomPhrases result = null;
		synchronized (lock) {
			result = engineInput.getCustomPhrase(index);
		}
		return result;
	}

	@Override
	public int getCustomPhraseCount() {
		int result = 0;
		synchronized (lock) {
			result = engineInput.getCustomPhraseCount();
		}
		return result;
	}

	@Override
	public int getEditCursorPos() {
		int result = 0;
		ResultElement _result = displayedResult;
		if (_result == null) {
			result = -1;
		} else {
			result = _result.editCursorPos;
		}
		return result;
	}

	@Override
	public int getFixedTextLength() {
		int result = 0;
		ResultElement _result = displayedResult;
		if (_result == null) {
			result = 0;
		} else {
			result = _result.fixedTextLength;
		}
		return result;
	}

	@Override
	public String getInputSpell() {
		String result = null;
		ResultElement _result = displayedResult;
		if (_result == null) {
			result = null;
		} else {
			result = _result.inputSpell;
		}
		return result;
	}

	@Override
	public int[] getNeedRevertArea() {
		int[] result = null;
		ResultElement _result = displayedResult;
		if (_result == null) {
			result = null;
		} else {
			result = _result.revertArea;
		}
		return result;
	}

	@Override
	public String getUserWords(int index, int count) {
		String result = "";
		synchronized (lock) {
			result = engineInput.getUserWord(index, count);
		}
		return result;
	}

	@Override
	public int getUserWordsCount(int type) {
		int result = 0;
		synchronized (lock) {
			result = engineInput.getUserWordsCount(65535);
		}
		return result;
	}

	@Override
	public int getValidTextLength() {
		int result = 0;
		ResultElement _result = displayedResult;
		if (_result == null) {
			result = 0;
		} else {
			result = _result.validTextLength;
		}
		return result;
	}

	@Override
	public boolean hasCloudResult() {
		boolean result = true;
		ResultElement _result = displayedResult;
		if (_result == null) {
			result = false;
		} else {
			result = _result.hasCloudResult;
		}
		return result;
	}

	@Override
	public boolean hasMoreCandidateWord(int pos) {
		boolean result = false;
		synchronized (lock) {
			int count = getPredictCandidateCount(pos);
			if (count > pos) {
				if (displayedResult == null) {
					return false;
				}
				displayedResult.candidateCount = count + (displayedResult.hasReplaceText ? 1 : 0);
				if (currentResult != null) {
					currentResult.candidateCount = count + (currentResult.hasReplaceText ? 1 : 0);
				}
				result = true;
			}
		}
		return result;
	}

	@Override
	public int importUserWords(String filePath, int importType) {
		int result = 0;
		synchronized (lock) {
			result = engineInput.importUserWords(filePath, importType);
		}
		return result;
	}

	@Override
	public void init() {
		// Queued so that initialization runs on the engine thread ahead of any later request.
		decodeHandler.sendEmptyMessage(6);
	}

	/**
	 * Starts in input method 17. applyInputMode keeps its low four bits, 1, which falls to decode
	 * type 16777216.
	 */
	private void initEngine() {
		engineInput.initialize();
		applySetting(SmartParams.PARAM_TYPE_METHOD, 17);
	}

	@Override
	public void inputSpell(char key, String code) {
		// The key travels in arg1 as a char value and the code in obj; handleSpellKey reads them
		// back in that form.
		decodeHandler.obtainMessage(1, key, 0, code).sendToTarget();
	}

	@Override
	public void inputText(String text, int showCand, int tag) {

		decodeHandler.obtainMessage(2, showCand, tag, text).sendToTarget();
	}

	@Override
	public boolean isSpellEmpty() {
		return getDisplayedInputLength() <= 0;
	}

	/**
	 * Length of the raw spell held by the displayed result, or 0 when nothing is displayed.
	 */
	private int getDisplayedInputLength() {
		ResultElement mResult = displayedResult;
		if (null == mResult) {
			return 0;
		}
		String spell = mResult.inputSpell;
		return null == spell ? 0 : spell.length();
	}

	@Override
	public ClassDictInfo loadClassDict(String filePath, boolean isHugeDict) {
		return null;
	}

	@Override
	public int loadCustomPhrases(String filePath, int flag, boolean save) {
		return 0;
	}

	@Override
	public boolean unloadClassDict(String filePath) {
		return true;
	}

	private void loadHotDictionaryInternal() {

	}

	@Override
	public boolean loadHotDictionary() {
		decodeHandler.removeMessages(10);
		decodeHandler.sendEmptyMessage(10);
		return true;
	}

	@Override
	public boolean loadUserDictionary() {
		decodeHandler.removeMessages(11);
		decodeHandler.sendEmptyMessage(11);
		return true;
	}

	private void loadUserDictionaryInternal() {
		engineInput.loadUserDictionary();
	}

	/**
	 * The filtered count replaces the candidates. The combination bar and composing text are
	 * copied from currentResult, or left empty when there is none.
	 */
	private void refreshForPredictPos(int predictPos) {
		if (predictMode == predictPos) {
			// 防止重复请求
			return;
		}
		predictMode = predictPos;

		int iCandcount = applySmartStrokeFilter(predictPos);
		ResultElement result = currentResult;
		if (null == result) {
			refreshCandidatesResult(iCandcount, 0, true, -1, null, 0, 0, null, 0);
		} else {
			refreshCandidatesResult(iCandcount, result.combinationCount, false, result.combinationSelectPos, result.composingDisplayText, result.validTextLength, result.activePos, null, 0);
		}
	}

	/**
	 * maps the low bits of the input mode to a decode type
	 */
	private void applyInputMode(int mode) {
		// Only the low four bits choose the mode: 2 and 4 have their own decode types, and every
		// other value, 0 included, maps to 16777216. Example: 0x32 keeps 2.
		mode = mode & 0xf;
		int decodeType;
		switch (mode) {
		case 2:
			decodeType = 33554432;
			break;
		case 4:
			decodeType = 50331648;
			break;
		default:
			decodeType = 16777216;
			break;
		}
		// The strategy is chosen from the same value that is then stored, so the two always agree
		// after this call.
		strategy = KeystokeStrategyFactory.getStrategy(decodeType);
		this.decodeType = decodeType;

	}

	private void applySetting(int type, int value) {
		// Every setting is stored, including types with no engine call such as PARAM_TYPE_UPPER,
		// which adjustCaseOfSuffix reads later.
		settings.put(type, value);
		switch (type) {
		case SmartParams.PARAM_TYPE_METHOD:
			engineInput.setInputMode(value);
			// Re-reads the shuangpin choice whenever the method changes, so a change made
			// elsewhere takes effect with the new mode.
			setShuangPinType(callback.getShuangpinSetting());
			applyInputMode(value);
			break;
		case SmartParams.PARAM_TYPE_FUZZY:
			engineInput.setFuzzyRules(value);
			break;
		case SmartParams.PARAM_TYPE_LANG:
			engineInput.setCodeConvertType(value);
			break;
		default:
			break;
		}
	}

	/**
	 * Drops the brackets and every character between '(' and ')'. Nesting is not counted, so the
	 * first ')' ends the span. Example: "ni(li)hao" gives "nihao", and "a(b(c)d)e" gives "ade".
	 */
	private String removeParenthesizedText(String content) {
		if(Logging.isDebugLogging()) {
			Logging.d(TAG, "选择拼音错误提示结果,进行处理");
		}
		StringBuilder sb = new StringBuilder();
		boolean insde = false;
		for (int i = 0, len = content.length(); i < len; i++) {
			char keyCode = content.charAt(i);

			if (keyCode == '(') {
				insde = true;
			} else if (keyCode == ')') {
				insde = false;
			} else {
				if (!insde) {
					sb.append(keyCode);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 候选的次数过滤
	 */
	private int applySmartStrokeFilter(int curPos) {
		// A zero count from the filter falls back to the unfiltered engine count.
		int iCandCount = engineInput.setSmartStrokeFilter(curPos);
		if (iCandCount == 0) {
			iCandCount = engineInput.getCandidateWordsCount(!chooseStack.isEmpty());
		}
		return iCandCount;
	}

	@Override
	public boolean saveCustomPhrases() {
		boolean result = false;
		synchronized (lock) {
			result = engineInput.saveCustomPhrases();
		}
		return result;
	}

	@Override
	public boolean saveCustomPhrases(String filePaht, int flag) {
		boolean result = false;
		synchronized (lock) {
			result = engineInput.saveCustomPhrases(filePaht, flag);
		}
		return result;
	}

	@Override
	public boolean saveUserWords(String filePath, int flag) {
		boolean result = false;
		synchronized (lock) {
			result = engineInput.saveUserWords(filePath, flag);
		}
		return result;
	}

	@Override
	public void saveUserWordsToDictionary() {
		decodeHandler.removeMessages(9);
		decodeHandler.sendEmptyMessage(9);
	}

	@Override
	public void setCandidateWords(List<? extends ICandidateWord> list, int type) {
		// Null and empty lists are ignored, and only the latest pending list stays queued.
		if (list != null && !list.isEmpty()) {
			decodeHandler.removeMessages(18);
			decodeHandler.obtainMessage(18, type, 0, list).sendToTarget();
		}
	}

	/**
	 * With a code, the listener receives "spell/code" and arg1 flags code prediction; this is the
	 * same form that handlePredict splits at the first '/'.
	 */
	private void sendPredictMessage(String inputSpell, String code, boolean isPending) {
		boolean useCodePredict = code != null;
		String text = useCodePredict ? inputSpell + "/" + code : inputSpell;
		notifyHandler.obtainMessage(6, EngineUitils.getBooleanValue(useCodePredict), EngineUitils.getBooleanValue(isPending), text).sendToTarget();
	}
	
	/**
	 * Clears any composition silently and records the prefix and code. It then switches to decode
	 * type 83886080 and asks the engine for predictions using the full input string, including any
	 * "/code" part.
	 */
	private void handlePredict(String inputSpell, boolean useCodePredict) {
		if(Logging.isDebugLogging()){
			Logging.d(TAG, "handlePredict : " + inputSpell);
		}
		// clear all candidates.
		refreshComposition(false);
		
		String prefix = null;
		String code = null;
		if (useCodePredict && inputSpell != null) {
			int idx = inputSpell.indexOf("/");
			// A '/' that is absent or at index 0 gives no usable split, so code prediction is
			// turned off. Example: "wo/wo" gives prefix "wo" and code "wo".
			if (idx > 0) {
				prefix = inputSpell.substring(0, idx);
				code = inputSpell.substring(idx + 1);
			} else {
				prefix = inputSpell;
				useCodePredict = false;
				
			}
		} else {
			prefix = inputSpell;
		}
		
		// The state becomes shown-only with code prediction and replace without it;
		// handleChooseCandidate uses this state to learn links from the prefix.
		predictPrefix.setPrefix(prefix, code, useCodePredict);

		decodeType = 83886080;

		engineInput.resetKeyProcessing(0);
		int wordsCount = engineInput.getPredictWordsCount(inputSpell.toCharArray(), useCodePredict);

		this.refreshCandidatesResult(wordsCount, 0, true, -1, null, 0, 0, null, 0);

	}

	@Override
	public void preparePredictWords(String spell, boolean useCodePredict) {
		decodeHandler.obtainMessage(16, EngineUitils.getBooleanValue(useCodePredict), 0, spell).sendToTarget();
	}

	@Override
	public int queryWordInfo(char[] code, boolean carryFreq, boolean isCombined) {
		int result;
		synchronized (lock) {
			result = engineInput.queryWordInfo(code, carryFreq, isCombined);
		}
		return result;
	}

	@Override
	public void recycleReference() {
		// Only drops the listener; the handlers and the engine are untouched.
		this.resultListener = null;
	}

	@Override
	public void release() {
		decodeHandler.sendEmptyMessage(7);
	}

	private void releaseSmartEngine() {
		engineInput.releaseSmartEngine();
	}

	@Override
	public void reset() {
		// arg1 of 1 asks for a clear that also notifies the listener.
		decodeHandler.obtainMessage(8, 1, 0).sendToTarget();
	}

	@Override
	public void resetChoice() {
		decodeHandler.removeMessages(13);
		decodeHandler.sendEmptyMessage(13);
	}

	@Override
	public void setEditCursorPos(int pos) {
		decodeHandler.removeMessages(19);
		decodeHandler.sendMessage(decodeHandler.obtainMessage(19, pos, 0));
	}

	@Override
	public void setOnDecodeResultHandlerListener(OnInnerDecodeResultListener listener) {
		this.resultListener = listener;
	}

	@Override
	public boolean setCustomPhrasesPos(int index) {
		boolean result = false;
		synchronized (lock) {
			result = engineInput.setCustomPhrasesPos(index);
		}
		return result;
	}

	@Override
	public boolean setParam(int type, int value) {
		decodeHandler.obtainMessage(14, type, value).sendToTarget();
		return true;
	}

	@Override
	public void setShuangPinType(int type) {
		if (shuangpinType == type) {
			// no changed.
			return;
		}
		shuangpinType = type;
		shuangPinHelper.setShuangpinType(type);
	}

	@Override
	public void toDecode() {
		decodeHandler.removeMessages(15);
		decodeHandler.sendEmptyMessage(15);
	}

	@Override
	public void setTextReplaceMap(Map<String, String> replaceMap) {
		textReplaceMap = replaceMap;
	}

	/**
	 * Translates the position past a leading code entry. A -1 translation clears
	 * skipFirstCandidate and fetches the raw position instead. The fetched word is appended to the
	 * given cache list.
	 */
	private ICandidateWord getCandidateFromEngine(ArrayList<ICandidateWord> information, int position) {
		synchronized (lock) {
			int adjusted = adjustCandidateIndex(position);
			if (adjusted < 0) {
				skipFirstCandidate = false;
			} else {
				position = adjusted;
			}

			SmartResult _result = engineInput.getCandidateWordByIndex(position);
			if (null == _result) {
				return null;
			}
			information.add(_result);
			return _result;
		}
	}
	
	private void commitPendingText(){
		boolean finish = false;
		String text = null;
		
		// A commit is attempted when nothing is typed or there are candidates; otherwise the typed
		// composed text is sent as it is.
		if (isSpellBufferEmpty() || !hasNoCandidates()) {
			// Outside decode type 50331648, the chosen text plus the remaining spell, with quotes
			// removed and lower-cased, is sent, for example "你" and "hao'" give "你hao". The
			// consumed spell is cut from the buffer and the tail is decoded again.
			if (!chooseStack.isEmpty() && this.decodeType != 50331648) {
				ChooseStackElement tmpStackElement = getTopChooseElement();
				String composed = tmpStackElement.chosenText.concat(tmpStackElement.remainingSpell.replaceAll("'", "").toLowerCase());
				if (composed.length() > 0) {
					text = composed;
					int endLocation = tmpStackElement.spellPos;
					// finish stays false when the tail can be decoded again, so the composition
					// survives; an out-of-range spellPos clears it instead.
					if (endLocation >= 0 && endLocation <= spellBuffer.length()) {
						spellBuffer.deleteFromTo(0, endLocation);
						chooseStack.clear();
						candidateSelected = false;
						engineInput.resetKeyProcessing(0);
						refreshCandidates(0, false, false, false);
						finish = false;
					} else {
						finish = true;
					}
				}
			} else if (!TextUtils.isEmpty(composedText)) {
				// Commits only when the method setting masked with 0xf0 equals 0 or 48. Example:
				// the starting method 17 gives 16, so nothing is committed on this branch.
				int inputMode = settings.get(SmartParams.PARAM_TYPE_METHOD) & 0xf0;
				if (inputMode == 0 || inputMode == 48) {
					if (decodeType == 50331648) {
						// In decode type 50331648 the composed text goes out as a choice from the
						// engine rather than as plain text.
						sendChooseMessage(458752, 0, composedText, true);
						finish = true;
					} else if (decodeType == 16777216) {
						text = composedText;
						finish = true;
					}
				}
			}
		} else {
			// Quote separators are stripped only in the Chinese modes.
			if (SmartResultType.isSmartChineseType(this.decodeType)) {
				text = composedText.replace(String.valueOf('\''), "");
			} else {
				text = composedText;
			}
			finish = true;
		}
		
		// The text is queued before the clear, so the listener receives it ahead of the empty
		// result.
		if (!TextUtils.isEmpty(text)) {
			sendTextMessage(458752, text, 0);
		}
		if (finish) {
			// reset composing currResult.
			refreshComposition(true);
		}
	}

	/**
	 * One decode state as handed to the notify thread. candidates caches the first entries, at
	 * most 20 engine words plus one replacement entry, while candidateCount can be larger. Its
	 * lists and array are kept across recycles so they are not reallocated.
	 */
	private static class ResultElement {
		int candidateCount;
		ArrayList<ICandidateWord> candidates;
		int combinationCount;
		ArrayList<String> combinations;
		int combinationSelectPos;
		String composingDisplayText;
		int validTextLength;
		int activePos;
		String inputSpell;
		int fixedTextLength;
		int editCursorPos;
		/**
		 * Two ints. fillNeedRevertArea sets index 1 to the composing display length minus the
		 * spell past the top choice, and sets index 0 to 0.
		 */
		int[] revertArea;
		boolean hasCloudResult;
		boolean hasReplaceText;
		int createTime;
		volatile boolean pooled;

		/**
		 * Empties the contents but keeps the list and array objects. pooled is set last, so the
		 * engine thread cannot claim the element before its fields are reset.
		 */
		void recycle() {
			if (candidates != null) {
				candidates.clear();
			}
			if (combinations != null) {
				combinations.clear();
			}
			if (revertArea != null) {
				Arrays.fill(revertArea, 0);
			}
			candidateCount = 0;
			combinationCount = 0;
			combinationSelectPos = -1;
			composingDisplayText = null;
			validTextLength = 0;
			activePos = 0;
			inputSpell = null;
			fixedTextLength = 0;
			editCursorPos = -1;
			hasCloudResult = false;
			hasReplaceText = false;
			createTime = 0;
			pooled = true;
		}

	}

	/**
	 * Replaces any result not yet delivered: queued result and error messages are dropped, and the
	 * superseded posted element is recycled unless it is still displayed or is this same element.
	 * holds is combined with decodeType by SmartResultType into the type passed as arg1.
	 */
	private void sendResultMessage(int holds, int arg, ResultElement element) {
		synchronized (notifyLock) {
			notifyHandler.removeMessages(1);
			if (postedResult != null && postedResult != element && postedResult != displayedResult) {
				postedResult.recycle();
			}
			postedResult = element;
		}
		notifyHandler.removeMessages(2);
		int type = SmartResultType.getResultType(decodeType, holds);
		notifyHandler.sendMessage(notifyHandler.obtainMessage(1, type, arg, element));
	}

	private void sendTextMessage(int holds, String text, int showCandidate) {
		int type = SmartResultType.getResultType(decodeType, holds);
		notifyHandler.sendMessage(notifyHandler.obtainMessage(3, type, showCandidate, text));
	}

	/**
	 * Takes the mode as an argument because the caller captured it before the delete could change
	 * decodeType.
	 */
	private void sendDeleteResult(int type, int result) {
		notifyHandler.sendMessage(notifyHandler.obtainMessage(4, type, result));
	}

	private void sendErrorMessage(int holds, int error) {
		int type = SmartResultType.getResultType(decodeType, holds);
		notifyHandler.sendMessage(notifyHandler.obtainMessage(2, type, error));
	}

	/**
	 * The composed text and spell length are copied into the message now, because they may change
	 * before the notify thread runs.
	 */
	private void sendChooseMessage(int holds, int choice, String text, boolean fromEngine) {
		int type = SmartResultType.getResultType(decodeType, holds);
		ChooseObj obj = new ChooseObj();
		obj.choice = choice;
		obj.word = text;
		obj.fromEngine = fromEngine;
		obj.composedText = composedText;
		obj.spellLength = spellBuffer.length();
		notifyHandler.sendMessage(notifyHandler.obtainMessage(5, type, choice, obj));
	}

	/**
	 * Builds the next result from engine state and posts it. Up to 20 candidates are copied now.
	 * Combinations are collected afresh when isNewSpell is set and copied from currentResult
	 * otherwise. The fixed length, cursor and revert area are derived last.
	 */
	private void refreshCandidatesResult(int candidateCount, int combinCount, boolean isNewSpell, int combinSelPos, String composingDispText, int validTextLen, int activePos, String spellText, int prefixLength) {
		ResultElement element = resultPool.obtain();
		element.candidateCount = candidateCount;
		// A four-character composing text found in the replace map puts its replacement word
		// first, with code "255" and info 255. It also sets hasReplaceText, so counts and engine
		// indexes shift by one.
		if (composingDispText != null && composingDispText.length() == 4) {
			if (textReplaceMap == null) {
				DBLitepalManager manager = DBLitepalManager.getInstance();
				textReplaceMap = manager.getDataMap(manager.getAllTextReplace());
			}
			if (textReplaceMap.containsKey(composingDispText.toLowerCase().trim())) {
				if(element.candidates == null){
					element.candidates = new ArrayList<ICandidateWord>(candidateCount);
				}
				SmartResult result = new SmartResult();
				result.setCode("255");
				result.setWord(textReplaceMap.get(composingDispText.toLowerCase()));
				result.setInfo(255);
				element.candidates.add(result);
				element.hasReplaceText = true;
			}
		}

		if (candidateCount > 0) {
			// Below 20, the engine may still hold more, so getPredictCandidateCount is asked. At
			// most 20 are fetched now and the rest on demand. Example: 35 candidates keep a count
			// of 35 and cache 20.
			if (candidateCount < 20) {
				element.candidateCount = getPredictCandidateCount(candidateCount);
			}
			candidateCount = Math.min(candidateCount, 20);
		
			if(element.candidates == null){
				element.candidates = new ArrayList<ICandidateWord>(candidateCount);
			}
			for (int i = 0; i < candidateCount; i++) {
				SmartResult result = engineInput.getCandidateWordByIndex(i);
				element.candidates.add(result);
			}
		}
		// Counts the replacement entry: 35 engine candidates plus a replacement give 36.
		if (element.hasReplaceText) {
			element.candidateCount++;
		}
		if (isNewSpell) {
			if (combinCount > 0) {
				if (element.combinations == null) {
					element.combinations = new ArrayList<String>(combinCount);
				}
				collectCombinationKeys(combinCount, element.combinations);
				element.combinationCount = element.combinations.size();
			}
		} else {
			ResultElement mResult = currentResult;
			if (null != mResult) {
				element.combinationCount = mResult.combinationCount;
				if (mResult.combinations != null) {
					if (element.combinations == null) {
						element.combinations = new ArrayList<String>(mResult.combinationCount);
					}
					element.combinations.addAll(mResult.combinations);
				}
			} else {
				element.combinationCount = 0;
			}
		}
		// Without a standing selection, the highlight is always dropped.
		if (candidateSelected) {
			element.combinationSelectPos = combinSelPos;
		} else {
			element.combinationSelectPos = -1;
		}
		
		int maxLength = spellBuffer.length();
		// Clamped to the spell length: 9 with a 7-character spell becomes 7.
		element.validTextLength = validTextLen <= maxLength ? validTextLen : maxLength;
		element.activePos = activePos;
		element.composingDisplayText = composingDispText;
		element.inputSpell = spellBuffer.getText();
		
		// Chosen text plus remaining spell. A trailing quote is not counted when all spell is
		// consumed. Example: "你" and "hao'" with spellPos at the buffer end give 4.
		int fixedLength = 0;
		ChooseStackElement mElement = getTopChooseElement();
		if(mElement != null){
			String composedStr = mElement.chosenText.concat(mElement.remainingSpell);
			if (mElement.spellPos == spellBuffer.length() && composedStr.endsWith(String.valueOf('\''))) {
				fixedLength = composedStr.length() - 1;
			} else {
				fixedLength = composedStr.length();
			}
		}
		element.fixedTextLength = fixedLength;
		// The edit cursor and revert area are carried over from the previous current result before
		// it is replaced.
		ResultElement mDisplayedResult = currentResult;
		if(null == element.revertArea){
			element.revertArea = new int[]{0,0};
		}
		if (mDisplayedResult != null) {
			element.editCursorPos = mDisplayedResult.editCursorPos;
			System.arraycopy(mDisplayedResult.revertArea, 0, element.revertArea, 0, 2);
		} else {
			element.editCursorPos = -1;
		}
		skipFirstCandidate = false;
		element.hasCloudResult = false;
		element.createTime = (int) SystemClock.elapsedRealtime();
		// currentResult is set before fillNeedRevertArea, because that method reads the new
		// composing text length from it.
		currentResult = element;
		fillNeedRevertArea(element.editCursorPos, element.revertArea);
		sendResultMessage(isNewSpell ? 458752 : 327680, 0, element);
	}

	/**
	 * Pushes candidate 1, the entry that follows a leading code entry, as a choice covering the
	 * whole buffer: its spellPos is the buffer end.
	 */
	private void pushSingleCandidate() {
		int choice = 1;
		ChooseStackElement element = new ChooseStackElement();
		ICandidateWord mWord = getCandidateWord(choice);
		String strWord = mWord.getWord();
		String strCode = mWord instanceof SmartResult ? ((SmartResult) mWord).getCode() : null;
		
		if (chooseStack.isEmpty()) {
			// character
			element.chosenText = strWord;
			if (TextUtils.isEmpty(strCode)) {
				element.chosenCode = null;
			} else {
				element.chosenCode = strCode;
			}
			element.spellPos = spellBuffer.length();
		} else {
			ChooseStackElement tElement = getTopChooseElement();
			element.chosenText = tElement.chosenText.concat(strWord);
			if (TextUtils.isEmpty(strCode)) {
				element.chosenCode = null;
			} else {
				// The code grows by concatenation onto the previous element's code.
				element.chosenCode = tElement.chosenCode.concat(strCode);
			}
			element.spellPos = spellBuffer.length();
		}
		chooseStack.add(element);
		composedText = element.chosenText;
		sendChooseMessage(458752, choice, strWord, true);

	}

	/**
	 * With an empty spell buffer, the chosen prediction is appended to any chosen text, and the
	 * method returns true.
	 */
	private boolean choosePredictCandidate(int position) {
		ChooseStackElement element = new ChooseStackElement();
		ICandidateWord mWord = getCandidateWord(position);
		String strWord = mWord.getWord();
		String strCode;
		if (mWord instanceof SmartResult) {
			SmartResult result = (SmartResult) mWord;
			strCode = result.getCode();
			result.getInfo();
		} else {
			strCode = null;
		}

		if (chooseStack.isEmpty()) {
			element.chosenText = strWord;
			if (TextUtils.isEmpty(strCode)) {
				element.chosenCode = null;
			} else {
				element.chosenCode = strCode;
			}
			element.spellPos = spellBuffer.length();
		} else {
			ChooseStackElement tElement = getTopChooseElement();
			element.chosenText = tElement.chosenText.concat(strWord);
			if (TextUtils.isEmpty(strCode)) {
				element.chosenCode = null;
			} else {
				element.chosenCode = tElement.chosenCode.concat(strCode);
			}
			element.spellPos = spellBuffer.length();
		}
		chooseStack.add(element);
		composedText = element.chosenText;
		sendChooseMessage(65536, position, strWord, true);
		return true;
	}

	/**
	 * Returns true when the choice consumes all input. A -1 translation pushes the single leading
	 * candidate. Otherwise the spelling the engine matched for the candidate decides how much of
	 * the buffer it covers.
	 */
	private boolean chooseSpellCandidate(int position) {
		int pick = adjustCandidateIndex(position);
		if (pick < 0) {
			pushSingleCandidate();
			resetChoosePosition();
			return true;
		}
		ICandidateWord mWord = getCandidateWord(position);
		if (mWord instanceof SmartResult) {
			String strWord = mWord.getWord();
			String strCode = ((SmartResult) mWord).getCode();
			mWord.getInfo();
			// words carrying a pinyin error hint have the hint in parentheses
			boolean pinyinError = (mWord.getInfo() & 0x10) == 16;
			if (pinyinError) {
				strWord = removeParenthesizedText(strWord);
			}
			// Spelling segment that the engine matched for this candidate; pushCandidateChoice
			// uses its length to advance spellPos.
			String combinationString = engineInput.getCombinationString(pick);
			boolean hasChoice = !chooseStack.isEmpty();
			if (decodeType == 16777216) {
				// Only decode type 16777216 tells the engine which candidate was picked.
				engineInput.setChoosePostion(pick);
			}
			predictMode = -1;
			boolean finish = pushCandidateChoice(combinationString, strWord, strCode);
			// Codes accumulate across partial choices, for example "ni" then "hao" give "nihao",
			// which is learned once the last part finishes.
			pendingCodeText = pendingCodeText.concat(strCode);
			if (finish) {
				if (!pinyinError) {
					tryAddSmartWord(hasChoice, true, pendingCodeText);
				}
				pendingCodeText = "";
			}
			sendChooseMessage(458752, position, strWord, finish);
			if (pinyinError) {
				// Keeps handleChooseCandidate from learning the code of a word that carried an
				// error hint.
				suppressCommit = true;
			}
			return finish;
		}
		resetChoosePosition();
		return false;
	}

	/**
	 * Handles a candidate tap. A partial choice only updates the composition. A finishing choice
	 * learns words or codes, then either asks the listener for predictions or clears with
	 * notification.
	 */
	private void handleChooseCandidate(int position) {
		ResultElement mResult = currentResult;
		// Drops taps on a list the user has not been shown yet, and positions outside it.
		if (mResult == null || mResult != displayedResult || position >= mResult.candidateCount || position < 0) {
			return;
		}
		boolean notify = false;
		candidateSelected = false;
		this.pendingPredictText = null;
		boolean finish;
		if (isSpellBufferEmpty()) {
			finish = choosePredictCandidate(position);
			resetChoosePosition();
		} else {
			finish = chooseSpellCandidate(position);
		}
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "handleChooseCandWord, choice : " + position + ", finish : " + finish);
		}
		if (!finish) {
			return;
		}
		if (this.decodeType == 0) {
			refreshComposition(true);
			return;
		}
		String text = getComposedTextNoQuotes();
		String code;
		if (!chooseStack.isEmpty()) {
			code = getTopChooseElement().chosenCode;
		} else {
			code = null;
		}
		// In prediction mode, a candidate whose prefix info has bit 0x20 links back into the
		// prefix, and its low five bits give the offset. Example: 0x22 means offset 2.
		if (this.decodeType == 83886080 && !predictPrefix.isInactive()) {
			ICandidateWord mWord = getCandidateWord(position);
			if (mWord instanceof SmartResult) {
				int prefixInfo = ((SmartResult) mWord).getPredictPrefixInfo();
				if ((prefixInfo & 0x20) != 0) {
					int prefixOffset = prefixInfo & 0x1f;
					boolean firstPart = predictPrefix.isFirstPart();
					String prefix = predictPrefix.getPrefix();
					String suffix = predictPrefix.getSuffix();
					// In the shown-only state, the suffix tail from that offset plus the chosen
					// code becomes a user code. Otherwise, unless the language setting is 129, the
					// prefix tail plus the text is learned as a word of type 2.
					if (firstPart && !TextUtils.isEmpty(code) && prefixOffset < suffix.length()) {
						addUserCodeToEngine(suffix.substring(prefixOffset).concat(code));
					} else if (!firstPart && !TextUtils.isEmpty(text) && prefixOffset < prefix.length() && settings.get(SmartParams.PARAM_TYPE_LANG) != 129) {
						addUserWordIfValid(prefix.substring(prefixOffset).concat(text), 2);
					}
				}
			}
		}
		int type = this.decodeType;
		if (type == 50331648) {
			int inputMode = settings.get(SmartParams.PARAM_TYPE_METHOD) & 0xf0;
			// In decode type 50331648, the text is learned whenever the masked method is 0 or 48
			// and the first candidate was chosen; in every other case it is learned only after
			// more than one stacked choice.
			if ((inputMode != 0 && inputMode != 48) || position != 0) {
				if (chooseStack.size() > 1) {
					addUserWordIfValid(text, 2);
				}
			} else {
				addUserWordIfValid(text, 2);
			}
		} else if (SmartResultType.isSmartChineseType(type)) {
			if (!suppressCommit) {
				addUserCodeToEngine(code);
			} else {
				suppressCommit = false;
			}
		}
		String pending = this.pendingPredictText;
		if (pending != null) {
			sendPredictMessage(pending, null, true);
		} else if (strategy.canPredict() && this.callback.isPredictionEnable() || this.decodeType == 83886080) {
			if (strategy.isUseCodePredict() && !TextUtils.isEmpty(code)) {
				sendPredictMessage(text, code, false);
			} else {
				sendPredictMessage(text, null, false);
			}
		} else {
			// notify is true only when no prediction follows. Before a prediction, the clear is
			// silent and the listener's onPredict answer decides whether to reset.
			notify = true;
		}
		refreshComposition(notify);
	}

	/**
	 * In decode type 16777216 with shuangpin on, a letter key, or its given code, becomes the
	 * helper's shuangpin sequence. A quote gets a sequence only when the decoded keys, converted
	 * to shuangpin, end in an upper-case letter that ifCanWithIng accepts. Every other case
	 * returns code unchanged.
	 */
	private String convertToShuangpinCode(char key, String code) {
		if (decodeType == 16777216 && shuangpinType != 0) {
			if (key != '\'') {
				if (code != null) {
					code = shuangPinHelper.getShuangPinSequence(code, shuangpinType);
				} else {
					code = shuangPinHelper.getShuangPinSequence(key, shuangpinType);
				}
			} else {
				char[] chars = shuangPinHelper.decodePinyinToShuangpin(engineInput.getDecodedKeys(), shuangpinType);
				if (chars != null && chars.length > 0) {
					String decoded = new String(chars);
					char last = decoded.charAt(decoded.length() - 1);
					if (Character.isUpperCase(last) && shuangPinHelper.ifCanWithIng(last)) {
						code = shuangPinHelper.getShuangPinSequence(key, shuangpinType);
					}
				}
			}
		}
		return code;
	}

	/**
	 * Adds one key to the spell buffer and decodes again from the first position that changed.
	 * Input stops with error 1 at 63 characters, or at 62 while a combination is selected.
	 */
	private void handleSpellKey(String code, char key) {
		int type = strategy.getDecodeType();
		if (type != decodeType) {
			decodeType = type;
		}
		String spellCode = convertToShuangpinCode(key, code);
		int iSpellBufferLen = spellBuffer.length();
		if (iSpellBufferLen < 63 && (!candidateSelected || iSpellBufferLen != 62)) {
			// A quote on an empty buffer or after another quote is refused with error 2; one at
			// the exact end of the top choice is ignored without an error.
			if (key == '\'') {
				if (iSpellBufferLen > 0 && spellBuffer.charAt(iSpellBufferLen - 1) == '\'') {
					sendErrorMessage(decodeType, 2);
					return;
				}
				if (iSpellBufferLen == 0) {
					sendErrorMessage(decodeType, 2);
					return;
				}
				if (!chooseStack.isEmpty() && getTopChooseElement().spellPos == iSpellBufferLen) {
					return;
				}
			}
			ResultElement mResult = currentResult;
			int cursor;
			if (mResult == null) {
				cursor = -1;
			} else {
				cursor = mResult.editCursorPos;
			}
			int start = iSpellBufferLen;
			// The cursor counts back from the buffer end, and 0 or less appends. Example: with 5
			// characters, cursor 2 inserts at index 3; a cursor past the length inserts at 0.
			if (cursor <= 0) {
				if (spellBuffer.insertChar(iSpellBufferLen, key, spellCode) == 0) {
					if (iSpellBufferLen == 0) {
						clearCandidateList(true);
					}
					return;
				}
				if (iSpellBufferLen <= 0) {
					// The first key of a new input resets the engine and the selection flag.
					engineInput.resetKeyProcessing(0);
					candidateSelected = false;
				}
			} else {
				int insertPos = cursor > iSpellBufferLen ? 0 : iSpellBufferLen - cursor;
				if (spellBuffer.insertChar(insertPos, key, spellCode) == 0) {
					return;
				}
				// An insertion before the end decodes again from the top choice's spellPos, or
				// from 0 with no choice. A quote sitting at spellPos moves spellPos past it.
				ChooseStackElement element = getTopChooseElement();
				if (element == null) {
					start = 0;
				} else {
					start = element.spellPos;
					if (spellBuffer.charAt(start) == '\'') {
						start++;
						element.spellPos = start;
					}
				}
			}
			refreshCandidates(start, false, true, false);
			return;
		}
		sendErrorMessage(decodeType, 1);
	}

	/**
	 * 
	 * @param start
	 *            spell缓存表的开始滤除位置，小于0的表示不允许过滤
	 * @param modified
	 *            spell是否改变，如果有改变则需要重新获取spell
	 * @param update
	 *            是否按按键追加到spell
	 * @param choose
	 */
	private void refreshCandidates(int start, boolean modified, boolean update, boolean choose) {
		if (null == engineInput) {
			return;
		}
		int iSpellBufferLen = spellBuffer.length();
		int iNewLen = 0;// 记录输入的长度
		int count = 0;// 候选词的个数
		String spellText = null;
		int combinCount = 0;
		int activePos = 0;
		String composingChar = "";// 组词
		// modified makes the engine handle a backspace and report its new length, instead of being
		// fed keys again.
		if (modified) {
			iNewLen = engineInput.processInputKey('\b', null);
			spellText = spellBuffer.getText();
			if (chooseStack.isEmpty()) {
				activePos = iNewLen;
			} else {
				ChooseStackElement tElement = getTopChooseElement();
				activePos = iNewLen + tElement.spellPos;
			}
			count = engineInput.getCandidateWordsCount(false);
		} else if (start <= iSpellBufferLen) {
			// With a choice on the stack, the remaining spell is fed first. A Candidate element,
			// or a Combin element at the buffer end, restarts the engine. A Combin element inside
			// the buffer restarts it only when choose is set, and otherwise feeds only its last
			// segment.
			if (!chooseStack.isEmpty()) {
				ChooseStackElement element = getTopChooseElement();
				String prefixCode = element.remainingSpell.toLowerCase(Locale.getDefault());
				composingChar = prefixCode;
				if (element.type == ComposingStackType.Combin) {
					if (start == iSpellBufferLen) {
						engineInput.resetKeyProcessing(0);
						feedSpellChars(prefixCode, true);
					} else {
						if (choose) {
							engineInput.resetKeyProcessing(0);
						}
						feedSpellChars(prefixCode, choose);
					}
				} else {
					engineInput.resetKeyProcessing(0);
					feedSpellChars(prefixCode, true);
				}
				int iStart = element.spellPos;
				// Feeding then resumes at the earlier of start and the element's spellPos.
				start = iStart < start ? iStart : start;
			}
			if (0 == start) {
				engineInput.resetKeyProcessing(0);// clean all spell codes.
			}
			for (int i = start; i < iSpellBufferLen; i++) {
				iNewLen = engineInput.processInputKey(spellBuffer.charAt(i), spellBuffer.getCodeAt(i));
			}
			engineInput.getDecodedKeys();

			boolean hasChoice = !chooseStack.isEmpty();
			if (!hasChoice) {
				// The active position is the engine's length, offset by the top choice's spellPos
				// when there is one.
				activePos = iNewLen;
			} else {
				ChooseStackElement tElement = getTopChooseElement();
				activePos = iNewLen + tElement.spellPos;
			}
			count = engineInput.getCandidateWordsCount(hasChoice);
		}

		engineInput.getDecodedKeys();
		combinCount = engineInput.getCombinationKeysCount();
		String str = combinCount > 0 ? engineInput.getCombinationKeys(0) : null;

		int combinePos = -1;
		ResultElement mResult = currentResult;
		if (mResult == null) {
			combinePos = -1;
		} else {
			combinePos = mResult.combinationSelectPos;
		}
		boolean replaceCandidates = false;
		// When the first combination or the combination count changed, combinations are rebuilt
		// and any selection dropped. Unchanged combinations with a highlight but no selection are
		// rebuilt too, which clears the highlight.
		if (isCandidateChanged(str, combinCount, update)) {
			if (candidateSelected) {
				if (combinePos >= 0) {
					combinePos = -1;
				}
			}
			replaceCandidates = true;
		} else if (combinePos >= 0 && !candidateSelected) {
			combinePos = -1;
			replaceCandidates = true;
		}

		char[] decodeChars = engineInput.getDecodedKeys();
		if (shuangpinType != 0 && decodeType == 16777216) {
			decodeChars = shuangPinHelper.decodePinyinToShuangpin(decodeChars, shuangpinType);
		}
		// Decoded keys, converted for shuangpin when it applies, with all spaces removed.
		String composingDispText = null == decodeChars ? "" : String.valueOf(decodeChars).trim().replace(" ", "");
		
		//当拼音都上屏时，如i'ai,当是选词拼音还没上屏时i'a,要带'
		if (start == iSpellBufferLen) {
			if(composingDispText.endsWith(String.valueOf('\''))){
				composingDispText = composingDispText.substring(0, composingDispText.length() - 1);
			}
		}
		int validTextLen = iNewLen;
		if (!chooseStack.isEmpty()) {
			ChooseStackElement element = getTopChooseElement();
			// A top choice past the buffer end leaves no decoded keys to show.
			if (element.spellPos > iSpellBufferLen) {
				composingDispText = "";
			}
			String prefix = null;
			// A Combin element shows its chosen text, if any, before the decoded keys and uses its
			// remaining spell as the composed prefix. A Candidate element uses its chosen text for
			// both.
			if (element.type == ComposingStackType.Combin) {
				prefix = element.remainingSpell;
				if (element.chosenText.length() != 0) {
					composingDispText = element.chosenText + composingDispText;
				}
			} else {
				prefix = element.chosenText;
				composingDispText = prefix + composingDispText;
			}
			if (element.spellPos <= spellBuffer.length()) {
				composedText = prefix + spellBuffer.substringRange(element.spellPos, iSpellBufferLen);
			}
			// With a choice, the valid length takes the active position, which already includes
			// the spellPos offset.
			validTextLen = activePos;
		} else {
			composedText = spellBuffer.substringRange(0, iSpellBufferLen);
		}
		int displayActivePos;
		if (update) {
			displayActivePos = composingDispText.length();
		} else if (!chooseStack.isEmpty()) {
			displayActivePos = getTopChooseElement().chosenText.length();
		} else {
			displayActivePos = composingDispText.length();
		}
		refreshCandidatesResult(count, combinCount, replaceCandidates, combinePos, composingDispText, validTextLen, displayActivePos, spellText, composingChar.length());
	}

	private String getComposedTextNoQuotes() {
		return composedText.replace(String.valueOf('\''), "");
	}

	/**
	 * 此处的参数单指candidate的位置，而非整个候选列表的位置
	 */
	private void refreshForChoose(int choice) {
		ResultElement mResult = currentResult;
		if (null == mResult) {
			return;
		}
		if (choice >= mResult.combinationCount || choice < 0) {
			return;
		}
		// In decode type 50331648 a combination is taken as a word directly. When it ends the
		// input, text from more than one choice is learned and everything is cleared with
		// notification. Other modes fix the segment and decode the rest.
		if (decodeType == 50331648) {
			String txt = mResult.combinations.get(choice);
			boolean ret = tryCombinationCandidate(choice);
			sendChooseMessage(458752, choice, txt, ret);
			if (ret) {
				String freqInfo = getComposedTextNoQuotes();
				if (chooseStack.size() > 1) {
					addUserWordIfValid(freqInfo, 2);
				}
				clearSpellAndRefresh(true);
			}
		} else {
			candidateSelected = true;
			chooseCandidateAt(choice);
		}
	}

	/**
	 * The combination string serves as the spell, the text and the code at once.
	 */
	private boolean tryCombinationCandidate(int choice) {
		ResultElement mResult = currentResult;
		String str = mResult.combinations.get(choice);
		if (null == str) {
			str = "";
		}
		return pushCandidateChoice(str, str, str);
	}

	/**
	 * Pushes a Candidate element for a chosen word and returns true when nothing is left to
	 * decode. On an empty stack spellPos advances by the buffer characters swapString covers;
	 * otherwise by how much it exceeds the top remaining spell. Example: remaining "ni'" (3) and
	 * swapString "ni'hao" (6) advance spellPos by 3.
	 */
	private boolean pushCandidateChoice(String swapString, String str, String cd) {

		ChooseStackElement element = new ChooseStackElement();

		if (chooseStack.isEmpty()) {
			element.chosenText = str;
			element.chosenCode = cd;// 词组编码
			element.spellPos = countCodeChars(swapString, 0);
			element.type = ComposingStackType.Candidate;
			element.remainingSpell = "";
		} else {

			ChooseStackElement tElement = getTopChooseElement();
			element.chosenText = tElement.chosenText.concat(str);
			element.chosenCode = tElement.chosenCode.concat(cd);

			String strInputCode = tElement.remainingSpell;
			if (swapString != null && swapString.length() > strInputCode.length()) {
				element.spellPos = tElement.spellPos + swapString.length() - strInputCode.length();
			} else {
				element.spellPos = tElement.spellPos;
			}
			element.type = ComposingStackType.Candidate;
			int iLength = swapString.length();
			if (strInputCode.length() > iLength) {
				// A word covering only part of the remaining spell leaves the rest pending.
				element.remainingSpell = strInputCode.substring(iLength);
			} else {
				element.remainingSpell = "";
			}
		}
		// A quote right at the new spellPos is skipped.
		if (element.spellPos < spellBuffer.length() && spellBuffer.charAt(element.spellPos) == '\'') {
			element.spellPos++;
		}
		engineInput.resetKeyProcessing(0);
		chooseStack.add(element);
		ResultElement mResult = currentResult;
		int iPosLimit = spellBuffer.length() - element.spellPos;
		// Keeps the edit cursor within the spell left after the choice.
		if (mResult.editCursorPos > iPosLimit) {
			mResult.editCursorPos = iPosLimit;
		}
		candidateSelected = false;
		mResult.combinationCount = 0;
		if (element.spellPos >= spellBuffer.length() && TextUtils.isEmpty(element.remainingSpell)) {
			composedText = element.chosenText;
			return true;
		}
		// Decode type 33554432 with a quote-free spell finishes even while buffer characters
		// remain past spellPos.
		if (decodeType == 33554432) {
			final String spell = spellBuffer.getText();
			if (!spell.contains("'") && spell.length() > element.spellPos) {
				composedText = element.chosenText;
				return true;
			}
		}
		// Otherwise the rest is decoded from the new spellPos.
		refreshCandidates(element.spellPos, false, false, false);
		return false;
	}

	/**
	 * Fixes a combination, that is a spelling segment, as the next part of the input. It pushes a
	 * Combin element whose remaining spell gains the segment plus a quote, feeds that to the
	 * engine followed by the rest of the buffer, and posts the candidates.
	 */
	private void chooseCandidateAt(int position) {
		if (!hasSpellRoom()) {
			sendErrorMessage(decodeType, 1);
			return;
		}
		ResultElement mResult = currentResult;
		int choicePos = 0;
		String str = mResult.combinations.get(position);
		if (null == str) {
			str = "";
		}
		int iSpellBufferLen = spellBuffer.length();
		int iMax = 0;
		if (!chooseStack.isEmpty()) {
			ChooseStackElement tElement = getTopChooseElement();
			iMax = tElement.spellPos;
			// When the top element already reaches the buffer end it is backed off, so the new
			// segment replaces the last one: a Candidate element loses its last segment and a
			// Combin element is popped.
			if (iMax == iSpellBufferLen) {
				if (tElement.type != ComposingStackType.Combin) {
					String strInputCode = tElement.remainingSpell;
					int iInputCodeLen = strInputCode.length();
					int iCutCount = 1;
					if (iInputCodeLen > 2 && strInputCode.charAt(iInputCodeLen - 2) == '\'') {// 处理形似xi'yue的情况
						iCutCount = 2;
					}
					String strCutCode = strInputCode.substring(0, iInputCodeLen - iCutCount);// 去掉一个字母
					int iTailIdx = strCutCode.lastIndexOf('\'');
					if (iTailIdx == -1) {
						tElement.remainingSpell = "";
					} else {
						strCutCode = strCutCode.substring(iTailIdx + 1);
						tElement.remainingSpell = tElement.remainingSpell.substring(0, iTailIdx + 1);
					}
					// Example: remaining "wo'men'" cuts to "wo'men", the tail "men" is removed,
					// remaining becomes "wo'" and spellPos falls by 3.
					tElement.spellPos -= strCutCode.length() + iCutCount - 1;// 去掉一个字母+单引号
					iMax = tElement.spellPos;
				} else {
					chooseStack.remove(chooseStack.size() - 1);
					if (!chooseStack.isEmpty()) {
						iMax = getTopChooseElement().spellPos;
					} else {
						iMax = 0;
					}
				}
			}
		} else {
			iMax = 0;
		}
		// choicePos is where the segment ends in the buffer: the characters it covers from iMax,
		// plus iMax. Example: "hao" from 2 gives 5.
		choicePos = countCodeChars(str, iMax);// 已选择的编码长度
		choicePos += iMax;
		int iPosLimit = spellBuffer.length() - choicePos;
		if (mResult.editCursorPos > iPosLimit) {
			mResult.editCursorPos = iPosLimit;
		}
		int validTextLen = mResult.validTextLength;
		String spellBufferString = null;// 记录显示串的长度
		int codeLength = 0;
		int candidateCount = 0;
		int combinCount = 0;
		boolean replaceCandidates = false;
		int combinePos = position;
		if (iMax < iSpellBufferLen && choicePos <= iSpellBufferLen) {
			// The engine sees the segment, a quote and the tail, and beyond 63 the tail is
			// shortened. Example: a segment of 4 and 62 characters after choicePos give 67, so 4
			// are dropped.
			int iMaxLen = str.length() + 1;
			iMaxLen += iSpellBufferLen - choicePos;
			int iSmartFilterCount = 0;
			if (iMaxLen > 63) {
				iSmartFilterCount = iMaxLen - 63;
			}
			StringBuffer sb = new StringBuffer();
			if (!chooseStack.isEmpty()) {
				ChooseStackElement tElement = getTopChooseElement();
				sb.append(tElement.remainingSpell.toLowerCase(Locale.getDefault()));
			}
			sb.append(str.toLowerCase(Locale.getDefault()));
			sb.append('\'');
			String code = sb.toString();
			codeLength = code.length();
			feedSpellChars(code, false);
			if (choicePos < iSpellBufferLen && spellBuffer.charAt(choicePos) == '\'') {
				choicePos++;
			}
			for (int i = choicePos; i < iSpellBufferLen - iSmartFilterCount; i++) {
				engineInput.processInputKey(spellBuffer.charAt(i), spellBuffer.getCodeAt(i));
			}
			spellBufferString = sb.append(spellBuffer.substringRange(choicePos, iSpellBufferLen - iSmartFilterCount)).toString();
			candidateCount = engineInput.getCandidateWordsCount(!chooseStack.isEmpty());
			// If buffer remains after the segment, new combinations are read and the selection
			// reset; otherwise the chosen position stays highlighted.
			if (choicePos < iSpellBufferLen) {
				combinCount = engineInput.getCombinationKeysCount();
				candidateSelected = false;
				replaceCandidates = true;
				combinePos = -1;
			}
		}

		String chosenSpell = str + "'";
		char[] decodeChars = engineInput.getDecodedKeys();
		if (shuangpinType != 0 && decodeType == 16777216) {
			decodeChars = shuangPinHelper.decodePinyinToShuangpin(decodeChars, shuangpinType);
		}
		String composingDispText = null == decodeChars ? "" : String.valueOf(decodeChars).trim();
		Logging.i(TAG, "decodedString: "+composingDispText);
		if (choicePos >= iSpellBufferLen) {
			if (composingDispText.endsWith(String.valueOf('\''))) {
				composingDispText = composingDispText.substring(0, composingDispText.length() - 1);
			}
		}
		ChooseStackElement element = new ChooseStackElement();
		// The first segment becomes a Combin element with no chosen text, and the composed text is
		// the whole buffer.
		if (chooseStack.isEmpty()) {
			composedText = spellBuffer.substringRange(0, iSpellBufferLen);
			element.type = ComposingStackType.Combin;
			element.chosenText = "";
			element.chosenCode = "";
			element.spellPos = choicePos;
			element.remainingSpell = chosenSpell;
		} else {
			ChooseStackElement tElement = getTopChooseElement();

			if (tElement.spellPos >= iSpellBufferLen) {
				composingDispText = "";
			}
			String prefix = null;
			if (tElement.type == ComposingStackType.Combin) {
				if (tElement.chosenText.equals("")) {
					prefix = tElement.remainingSpell;
				} else {
					prefix = tElement.chosenText;
					composingDispText = prefix + composingDispText;
				}
			} else {
				prefix = tElement.chosenText;
				composingDispText = prefix + composingDispText;
			}
			composedText = prefix + spellBuffer.substringRange(tElement.spellPos, iSpellBufferLen);
			element.type = ComposingStackType.Combin;
			element.chosenText = tElement.chosenText;
			element.chosenCode = tElement.chosenCode;
			element.spellPos = choicePos;
			element.remainingSpell = tElement.remainingSpell.concat(chosenSpell);
		}
		chooseStack.add(element);
		int iPredictMode = predictMode;
		// An active stroke filter other than 6 is applied again and its count used; otherwise the
		// count from this decode is used.
		refreshCandidatesResult(iPredictMode >= 0 && iPredictMode != 6 ? applySmartStrokeFilter(iPredictMode) : candidateCount, combinCount, replaceCandidates, combinePos, composingDispText, validTextLen, element.chosenText.concat(element.remainingSpell).length(), spellBufferString, codeLength);
	}

	/**
	 * A word is learned only when its length runs from 2 up to the strategy's maximum; null and
	 * single characters are skipped.
	 */
	private void addUserWordIfValid(String swapString, int inputType) {
		if (null == swapString) {
			return;
		}
		// n2 word count,length of chars.
		int iMaxWordLength = strategy.getUserWordMaxLength();
		int iCharLen = swapString.length();
		if (iCharLen > 1 && iCharLen <= iMaxWordLength) {
			engineInput.addUserWordToEngine(swapString.toCharArray(), inputType);
		}
	}

	private void addUserWordChars(char[] chars, int type) {
		engineInput.addUserWordToEngine(chars, type);
	}

	/**
	 * The minimum length is 1 when the callback allows single-word memory and 2 otherwise; the
	 * maximum is the strategy's user word length. Example: "a" is learned only with that memory
	 * on.
	 */
	private void addUserCodeToEngine(String swapCode) {
		if (null == swapCode) {
			return;
		}
		int iCodeLen = swapCode.length();
		int iPassageMaxLength = strategy.getUserWordMaxLength();
		int iMinLen = 0;
		boolean isSmartWord = callback.isMemorySingleWordEnable();
		if (!isSmartWord) {
			iMinLen++;
		}
		if (iCodeLen > iMinLen && iCodeLen <= iPassageMaxLength) {
			engineInput.addUserCodeToEngine(swapCode.toCharArray(), 0);
		}
	}

	/**
	 * Returns whether a code longer than one character was passed on in a Chinese mode.
	 */
	private boolean tryAddSmartWord(boolean isComb, boolean isChoice, String composeText) {
		if (composeText != null && composeText.length() > 1) {
			if (!SmartResultType.isSmartChineseType(decodeType)) {
				return false;
			}
			addUserCodeToEngine(composeText);
			return true;
		}
		return false;
	}

	private void setSmartFilterStep(int callId, int pastSpell) {
		engineInput.setSmartFilterStep(callId, pastSpell);
	}

	/**
	 * Shows an external list as a fresh result. The composition is cleared silently, decodeType
	 * becomes the given type, and holds is 65536, or 196608 if combinations were showing, plus
	 * 0x40000 if composing text was.
	 */
	private void setCandidateList(List<ICandidateWord> newList, int type) {
		ResultElement result = resultPool.obtain();
		result.activePos = 0;
		result.candidateCount = newList.size();
		if(result.candidates == null){
			result.candidates = new ArrayList<ICandidateWord>();
		}
		result.candidates.addAll(newList);
		result.combinationCount = 0;
		result.combinationSelectPos = -1;
		if (result.combinations != null) {
			result.combinations.clear();
		}
		result.composingDisplayText = null;
		result.fixedTextLength = 0;
		result.inputSpell = null;
		result.validTextLength = 0;
		if (result.revertArea == null) {
			result.revertArea = new int[]{0,0};
		}
	
		ResultElement curresult = currentResult;
		// The previous result is captured first because clearing sets currentResult to null; the
		// new result is installed after the clear.
		refreshComposition(false);
		decodeType = type;
		currentResult = result;
		int flag = 65536;
		if (curresult != null) {
			if (curresult.combinationCount != 0) {
				flag = 196608;
			}
			if (!TextUtils.isEmpty(curresult.composingDisplayText)) {
				flag |= 0x40000;
			}
		}
		sendResultMessage(flag, 0, result);
	}

	/**
	 * Clamps the cursor to the composing display length minus revertArea[1], and posts only when
	 * the cursor moved. Example: a display length of 8 with revertArea[1] of 2 caps the cursor at
	 * 6.
	 */
	private void setEditCursorInternal(int value) {
		ResultElement curresult = currentResult;
		if (curresult == null) {
			return;
		}
		int oldPos = curresult.editCursorPos;
		fillNeedRevertArea(curresult.revertArea);
		String cDispInput = curresult.composingDisplayText;
		int iMaxPos = cDispInput == null ? 0 : cDispInput.length() - curresult.revertArea[1];
		if (value > iMaxPos) {
			curresult.editCursorPos = iMaxPos;
		} else {
			curresult.editCursorPos = value;
		}
		if (oldPos != curresult.editCursorPos) {
			sendResultMessage(262144, 1, curresult);
		}
	}
	
	/**
	 * 获取预测值长度
	 */
	private int getPredictCandidateCount(int iCandCount) {
		if (SmartResultType.isSmartChineseType(decodeType)) {
			if(predictMode == 0){
				return iCandCount;
			}
			int iReturnCount = engineInput.getMoreCandidateWords();
			if(skipFirstCandidate){
				iReturnCount++;
			}
			if (iCandCount < iReturnCount) {
				iCandCount = iReturnCount;
			}
		}
		return iCandCount;
	}

	/**
	 * Feeds a choice's spell to the engine. As non-code, one filter step is registered and only
	 * the last segment is fed. As code, each quote-separated token registers a step with
	 * cumulative lengths, then every character is fed.
	 */
	private void feedSpellChars(String strSwap, boolean isCode) {
		if (strSwap == null || strSwap.length() == 0) {
			return;
		}
		int iLen = strSwap.length();
		if (!isCode) {
			// Example: "wo'men'" registers the step (7, 3) and feeds "men'" from index 3.
			String strHead = strSwap.substring(0, iLen - (iLen > 2 && strSwap.charAt(iLen - 2) == '\'' ? 2 : 1));
			int iCount = strHead.lastIndexOf('\'');
			iCount++;
			setSmartFilterStep(iLen, iCount);
			//双拼处理
			if (shuangpinType != 0 && decodeType == 16777216) {
				for (int i = iCount; i < iLen; i++) {
					char key = Character.toLowerCase(strSwap.charAt(i));
					if(key != '\''){
						engineInput.processInputKey(key, shuangPinHelper.getShuangPinSequence(key, shuangpinType));
					}else{
						// Only a quote in the second-to-last place gets a shuangpin sequence;
						// other quotes are fed with no code.
						if(i == iLen - 2){
							engineInput.processInputKey(key, shuangPinHelper.getShuangPinSequence(key, shuangpinType));
						}else{
							engineInput.processInputKey(key, null);
						}
					}
				}
			} else {
				for (int i = iCount; i < iLen; i++) {
					engineInput.processInputSingleKey(Character.toLowerCase(strSwap.charAt(i)));
				}
			}
		} else {
			// Example: "ni'hao'" registers the steps (3, 0) and (7, 3), one fewer when the top
			// choice ends at the buffer end.
			String[] strTokens = strSwap.substring(0, strSwap.length() - 1).split(String.valueOf('\''));
			int iTokenCount = strTokens.length;
			ChooseStackElement topElement = getTopChooseElement();
			boolean bEndWithQuote = topElement != null && topElement.spellPos == spellBuffer.length();
			if (bEndWithQuote) {
				iTokenCount--;
			}
			int iCodeLen = 0;
			for (int i = 0; i < iTokenCount; i++) {
				int iCount = strTokens[i].length() + iCodeLen + 1;
				setSmartFilterStep(iCount, iCodeLen);
				iCodeLen = iCount;
			}
			int iTokenLen = strSwap.length();
			if (shuangpinType != 0 && decodeType == 16777216) {
				for (int i = 0; i < iTokenLen; i++) {
					char key = Character.toLowerCase(strSwap.charAt(i));
					if(key != '\''){
						engineInput.processInputKey(key, shuangPinHelper.getShuangPinSequence(key, shuangpinType));
					}else{
						// Here a quote followed by another quote also gets a sequence.
						if(i == iTokenLen - 2 || (i + 1 < iTokenLen && strSwap.charAt(i + 1) == '\'')){
							engineInput.processInputKey(key, shuangPinHelper.getShuangPinSequence(key, shuangpinType));
						}else{
							engineInput.processInputKey(key, null);
						}
					}
				}
			} else {
				for (int i = 0; i < iTokenLen; i++) {
					engineInput.processInputSingleKey(Character.toLowerCase(strSwap.charAt(i)));
				}
			}
		}
	}

	/**
	 * With shuangpin, non-letter combinations are converted and duplicates dropped, so the list
	 * can be shorter than count; refreshCandidatesResult uses the list size.
	 */
	private void collectCombinationKeys(int count, ArrayList<String> list) {
		if (count < 1 || list == null) {
			return;
		}
		if (shuangpinType != 0 && decodeType == 16777216) {
			for (int i = 0; i < count; i++) {
				String combinationKeys = engineInput.getCombinationKeys(i);
				if (!combinationKeys.matches("[a-zA-Z]+")) {
					combinationKeys = shuangPinHelper.decodePinyinToShuangpin(combinationKeys, shuangpinType);
				}
				if (!list.contains(combinationKeys)) {
					list.add(combinationKeys);
				}
			}
		} else {
			for (int i = 0; i < count; i++) {
				list.add(engineInput.getCombinationKeys(i));
			}
		}
	}

	/**
	 * Returns -1 to swallow the delete, 4 when there is nothing to delete, 2 when only a candidate
	 * list was cleared, 3 when the buffer became empty, and 0 or 1 (a choice was popped) when
	 * decoding continues. A highlighted combination ends with 0 before any new decode.
	 */
	private int handleDeleteTag(int type) {
		if(Logging.isDebugLogging()){
			Logging.d(TAG, "handle delete tag : " + type);
		}
		if(type == 2 || type == 1){
			pendingDeleteTag = false;
			deleteTagFlag = false;
			return -1;
		}
		int ret = 3;
		if (type == 3) {
			pendingDeleteTag = true;
		}
		if (pendingDeleteTag && deleteTagFlag) {
			return -1;
		}

		ResultElement mdisplayedResult = this.currentResult;

		if (mdisplayedResult == null) {
			return 4;
		}
		int iSpellBufferLen = spellBuffer.length();
		predictMode = -1;
		int choosePos;
		boolean notifyGuide;
		boolean filter;
		int resultCode;
		// Without an edit cursor: pop the top choice if there is one, else delete the last spell
		// character, else clear a leftover candidate list.
		if (mdisplayedResult.editCursorPos < 0) {
			if (!chooseStack.isEmpty()) {
				boolean singlechar = getTopChooseElement().type == ComposingStackType.Candidate;
				chooseStack.remove(chooseStack.size() - 1);
				resetChoosePosition();
				// A trailing quote typed with no code goes along with the popped choice.
				if (iSpellBufferLen > 0 && spellBuffer.charAt(iSpellBufferLen - 1) == '\'' && spellBuffer.getCodeAt(iSpellBufferLen - 1) == null) {
					spellBuffer.deleteLastChar();
				}
				if (chooseStack.isEmpty()) {
					notifyGuide = false;
					choosePos = 0;
				} else {
					ChooseStackElement element = getTopChooseElement();
					notifyGuide = singlechar && element.type == ComposingStackType.Combin;
					choosePos = element.spellPos;
				}
				candidateSelected = false;
				filter = false;
				resultCode = 1;
			} else if (iSpellBufferLen > 0) {
				spellBuffer.deleteLastChar();
				if (candidateSelected) {
					candidateSelected = false;
					filter = false;
				} else {
					// A set filter takes refreshCandidates' backspace path, except in decode type
					// 50331648.
					filter = true;
				}
				if (filter && decodeType == 50331648) {
					filter = false;
				}
				choosePos = 0;
				notifyGuide = false;
				resultCode = 0;
			} else if (!hasNoCandidates()) {
				clearCandidateList(true);
				return 2;
			} else {
				return 4;
			}
		} else {
			// With an edit cursor, choosePos is where the top choice ends in buffer terms, and
			// iTempCurpos is the buffer index behind the cursor. Example: buffer 10 and cursor 3
			// give 7.
			fillNeedRevertArea(mdisplayedResult.revertArea);
			String cDispInput = mdisplayedResult.composingDisplayText;
			int iTotalLen = cDispInput == null ? 0 : cDispInput.length();
			choosePos = iSpellBufferLen - (iTotalLen - mdisplayedResult.revertArea[1]);
			int combinePos = mdisplayedResult.combinationSelectPos;
			int iTempCurpos = iSpellBufferLen - mdisplayedResult.editCursorPos;
			// At or before the choice boundary, the delete undoes the top choice instead of
			// removing spell.
			if (iTempCurpos <= choosePos) {
				resetChoosePosition();
				boolean singlechar = false;
				if (!chooseStack.isEmpty()) {
					singlechar = getTopChooseElement().type == ComposingStackType.Candidate;
					chooseStack.remove(chooseStack.size() - 1);
					candidateSelected = false;
				}
				if (iSpellBufferLen > 0 && iTempCurpos > 0 && spellBuffer.charAt(iTempCurpos - 1) == '\'' && spellBuffer.getCodeAt(iTempCurpos - 1) == null) {
					spellBuffer.deleteBackTo(iTempCurpos);
				}
				if (chooseStack.isEmpty()) {
					notifyGuide = false;
					choosePos = 0;
				} else {
					ChooseStackElement element = getTopChooseElement();
					choosePos = element.spellPos;
					notifyGuide = singlechar && element.type == ComposingStackType.Combin;
				}
			} else {
				// deleteBackTo can also remove a quote, so the cursor is pulled back by the extra
				// count.
				int iCount = spellBuffer.deleteBackTo(iTempCurpos);
				int iTempLen = iTempCurpos - choosePos;
				if (iCount > iTempLen) {
					mdisplayedResult.editCursorPos -= iCount - iTempLen;
				}
				if (combinePos >= 0) {
					return 0;
				}
				// origin spell
				int iLen = spellBuffer.length();
				if (choosePos > 0 && choosePos < iLen && spellBuffer.charAt(choosePos) == '\'') {
					choosePos++;
					getTopChooseElement().spellPos = choosePos;
					iCount = iLen - choosePos;
					if (mdisplayedResult.editCursorPos > iCount) {
						mdisplayedResult.editCursorPos = iCount;
					}
				}
				// If the top Candidate choice now covers the whole buffer, it is popped, along
				// with any choices past the new end.
				if (choosePos > 0 && choosePos >= iLen && getTopChooseElement().type == ComposingStackType.Candidate) {
					chooseStack.remove(chooseStack.size() - 1);
					iCount = chooseStack.size();
					iLen = spellBuffer.length();
					for (int i = iCount - 1; i >= 0 && chooseStack.get(i).spellPos > iLen; i--) {
						chooseStack.remove(i);
					}
					ChooseStackElement element = getTopChooseElement();
					choosePos = element == null ? 0 : element.spellPos;
				}
				notifyGuide = false;
			}
			filter = false;
			resultCode = 0;
		}

		if (isSpellBufferEmpty()) {
			if (pendingDeleteTag && iSpellBufferLen > 0) {
				deleteTagFlag = true;
			}
			clearCandidateList(true);
		} else {
			refreshCandidates(choosePos, filter, false, notifyGuide);
			ret = resultCode;
		}
		return ret;
	}

	/**
	 * Clears typed spell first, or else a leftover candidate list, and returns whether anything
	 * was cleared; suppressCommit is reset in every case.
	 */
	private boolean refreshComposition(boolean notify) {
		suppressCommit = false;
		if (!isSpellBufferEmpty()) {
			clearSpellAndRefresh(notify);
			return true;
		} else if (!hasNoCandidates()) {
			clearCandidateList(notify);
			return true;
		}
		return false;
	}

	/**
	 * The inner clear is silent, so the listener gets a single empty result.
	 */
	private void clearSpellAndRefresh(boolean notify) {
		if (spellBuffer.length() > 0) {
			spellBuffer.clearAll();
			clearCandidateList(false);
			if (notify) {
				sendResultMessage(458752, 1, null);
			}
		}
	}

	/**
	 * Resets all choice state and returns decodeType to the strategy's mode, which ends prediction
	 * or list modes.
	 */
	private void clearCandidateList(boolean notify) {
		Logging.d(TAG, "clearCandidateList");
		chooseStack.clear();
		candidateSelected = false;
		composedText = "";
		currentResult = null;
		predictPrefix.reset();
		skipFirstCandidate = false;
		predictMode = -1;
		if (notify) {
			sendResultMessage(458752, 1, null);
		}
		decodeType = strategy.getDecodeType();
	}

	/**
	 * True while one more character keeps the engine's code within 63. Example: remaining "ni'"
	 * (3), buffer 61 and spellPos 2 give 3 + 61 - 2 + 1 = 63, which is still allowed.
	 */
	private boolean hasSpellRoom() {
		int iSpellBufferLen = spellBuffer.length();
		if (chooseStack.isEmpty()) {
			return iSpellBufferLen + 1 <= 63;
		}
		ChooseStackElement element = getTopChooseElement();
		return element.remainingSpell.length() + iSpellBufferLen - element.spellPos + 1 <= 63;
	}

	private int getCurrentCandidateCount() {
		ResultElement mResult = currentResult;
		if (mResult == null) {
			return 0;
		}
		return mResult.candidateCount;
	}

	private void fillNeedRevertArea(int cursorPos, int[] area) {
		// Only fills the area while an edit cursor is set; isSpellEmpty reads the displayed
		// result, not the buffer.
		if (cursorPos >= 0 && !isSpellEmpty()) {
			fillNeedRevertArea(area);
		}
	}

	/**
	 * Example: display "你hao" (4) with 3 buffer characters after spellPos gives area[1] = 1.
	 */
	private void fillNeedRevertArea(int[] area) {
		int iSpellBufferLen = spellBuffer.length();
		int size = chooseStack.size();
		int choosePos = size > 0 ? chooseStack.get(size - 1).spellPos : 0;
		if (area != null) {
			ResultElement mResult = currentResult;
			int length;
			String dispText;
			if (mResult != null && (dispText = mResult.composingDisplayText) != null) {
				length = dispText.length();
			} else {
				length = 0;
			}
			area[1] = length - (iSpellBufferLen - choosePos);
			area[0] = 0;
		}
	}

	/**
	 * Counts the buffer characters that a segment covers when it starts at codeOff. Quotes in the
	 * segment that meet no quote in the buffer are not counted, and quotes past the buffer end
	 * reduce the count further. Example: buffer "nihao" and segment "ni'hao": the quote meets 'h',
	 * giving 6 - 1 = 5.
	 */
	private int countCodeChars(String strCommon, int codeOff) {
		if (strCommon == null) {
			return 0;
		}
		strCommon = strCommon.trim();
		int iSpellBufferLen = spellBuffer.length();
		int idx = strCommon.indexOf('\'');
		int iDeleted = 0;
		while (idx != -1) {
			int spellIdx = idx + codeOff;
			if (spellIdx >= iSpellBufferLen) {
				iDeleted += spellIdx + 1 - iSpellBufferLen;
			} else {
				if (spellBuffer.charAt(spellIdx - iDeleted) != '\'') {
					iDeleted++;
				}
			}
			idx++;
			idx = strCommon.indexOf('\'', idx);
		}
		return Math.max(strCommon.length() - iDeleted, 0);
	}

	/**
	 * True with no current result or when a selection ends on a new key; false while a selection
	 * stands; otherwise true when the first combination or the count differs.
	 */
	private boolean isCandidateChanged(String str, int combinCount, boolean isChoose) {
		ResultElement mResult = currentResult;
		if (null == mResult) {
			return true;
		}

		if (candidateSelected && isChoose) {
			candidateSelected = false;
			return true;
		}
		if (candidateSelected) {
			return false;
		}
		return mResult.combinationCount > 0 && !mResult.combinations.get(0).equals(str) || mResult.combinationCount != combinCount;
	}

	/**
	 * With nothing typed or a negative showCand, the text goes out as it is with tag. Otherwise
	 * the candidate is used only if it consumes all spell; the text is appended to it and it is
	 * reported as a choice before the clear.
	 */
	private void commitCandidateText(String text, int showCand, int tag) {
		if (showCand < 0 || isSpellBufferEmpty()) {
			if (!TextUtils.isEmpty(text)) {
				sendTextMessage(0, text, tag);
			}
		} else {
			String ordinal = buildComposingText(showCand);
			if (TextUtils.isEmpty(ordinal)) {
				return;
			}
			if (!TextUtils.isEmpty(text)) {
				ordinal = ordinal.concat(text);
			}
			String mWord = getCandidateWord(showCand).getWord();
			composedText = ordinal;
			sendChooseMessage(458752, showCand, mWord, true);
			refreshComposition(true);
		}
	}

	/**
	 * Returns the full text the choice would commit. It returns null when the choice would leave
	 * buffer unconsumed, unless the mode is 33554432 with a quote-free spelling, or when the
	 * spelling is shorter than the pending remaining spell.
	 */
	private String buildComposingText(int showCand) {
		if (!isSpellBufferEmpty() && showCand < 0) {
			return getComposedTextNoQuotes();
		}
		int replaceIndex = 0;
		String pickedResult = null;
		String spell = null;

		ChooseStackElement element = getTopChooseElement();
		int pick = adjustCandidateIndex(showCand);
		if (pick < 0) {// 如果第一个候选为拼音的话
			ICandidateWord resultInfo = getCandidateWord(1);
			pickedResult = resultInfo.getWord();
			if (element != null) {
				pickedResult = element.chosenText + pickedResult;
			}
			return pickedResult;
		}

		spell = engineInput.getCombinationString(pick);// 用户选择的拼音或者英文单词

		if (shuangpinType != 0 && decodeType == 16777216) {
			spell = shuangPinHelper.decodePinyinToShuangpin(spell, shuangpinType);
		}

		ICandidateWord resultInfo = getCandidateWord(showCand);
		pickedResult = resultInfo.getWord();
		if (resultInfo instanceof SmartResult && (resultInfo.getInfo() & 0x10) == 0x10) {
			pickedResult = removeParenthesizedText(pickedResult);
		}

		int pos;
		if (element != null) {// 中间候选情况
			if (spell.length() < element.remainingSpell.length()) {
				return null;
			}
			if (element.type != ComposingStackType.Combin || element.chosenText.length() != 0) {
				if (element.type == ComposingStackType.Candidate && element.remainingSpell.length() == 0) {
					replaceIndex = element.spellPos;
				} else {
					// find the latest element chosen from the candidates
					ChooseStackElement candidateElement = null;
					for (int count = chooseStack.size() - 1; count >= 0; count--) {
						candidateElement = chooseStack.get(count);
						if (candidateElement.type == ComposingStackType.Candidate) {
							break;
						}
					}
					replaceIndex = candidateElement.spellPos;
					String searchString = candidateElement.remainingSpell;
					if (searchString.length() != 0) {
						if (searchString == spell) {
							spell = "";
						} else if (spell.toLowerCase(Locale.getDefault()).startsWith(searchString.toLowerCase(Locale.getDefault()))) {
							spell = spell.substring(searchString.length());
						}
					}
				}
			}
			// Converts the remaining spelling to buffer characters from replaceIndex and offsets
			// by the top spellPos.
			pos = countCodeChars(spell, replaceIndex);
			pos += element.spellPos;
			pickedResult = element.chosenText + pickedResult;
		} else {
			pos = countCodeChars(spell, 0);// 第一次得候选词
		}
		int max = spellBuffer.length();
		// A quote at the end position counts as consumed.
		if(pos < max && spellBuffer.charAt(pos) == '\''){
			pos += 1;
		}
		if (pos < max && (decodeType != 33554432 || spell == null || spell.contains(String.valueOf('\'')))) {
			return null;
		}
		return pickedResult;
	}

	private ChooseStackElement getTopChooseElement() {
		if (this.chooseStack.isEmpty()) {
			return null;
		}
		return this.chooseStack.get(chooseStack.size() - 1);
	}

	/**
	 * Raw keys and their per-key codes in two parallel sequences. Every insert and delete changes
	 * both, so the code for text index i is at index i.
	 */
	private class SpellBuffer {
		StringBuffer strbuffer = new StringBuffer();
		ArrayList<String> codeText = new ArrayList<String>();

		/**
		 * Returns 1 when inserted, and 0 when a quote would start the buffer or sit next to
		 * another quote.
		 */
		int insertChar(int position, char ch, String code) {
			if (ch == '\'') {
				int spellLen = strbuffer.length();
				if (spellLen == 0) {
					return 0;
				}
				if (position > 0 && strbuffer.charAt(position - 1) == '\'') {
					return 0;
				}
				if (position < spellLen && strbuffer.charAt(position) == '\'') {
					return 0;
				}
			}
			strbuffer.insert(position, ch);
			codeText.add(position, code);
			return 1;
		}

		int deleteLastChar() {
			return deleteBackTo(length());
		}

		String getText() {
			return strbuffer.toString();
		}

		int length() {
			return strbuffer.length();
		}

		String getCodeAt(int position) {
			return codeText.get(position);
		}

		/**
		 * Deletes the character before pos and returns how many characters went. When a quote sits
		 * at pos, it goes on to remove a quote left at the front or next to another quote.
		 * Example: "xi'a'n" with pos 4 loses 'a' and one quote, giving "xi'n" and 2.
		 */
		int deleteBackTo(int pos) {
			if (pos <= 0) {
				return 0;
			}
			boolean quote = false;
			if (pos < strbuffer.length() && strbuffer.charAt(pos) == '\'') {
				quote = true;
			}
			int deleted = 0;
			do {
				strbuffer.delete(pos - 1, pos);
				codeText.remove(pos - 1);
				deleted++;
				if (!quote) {
					break;
				}
				if (pos == 1) {
					quote = false;
				} else if (pos > 1 && strbuffer.charAt(pos - 2) == '\'') {
					pos--;
				} else {
					break;
				}
			} while (pos > 0);
			return deleted;
		}

		/**
		 * Removes the range from both the text and the codes so they stay aligned.
		 */
		void deleteFromTo(int start, int end) {
			strbuffer.delete(start, end);
			codeText.subList(start, end).clear();
		}

		void clearAll() {
			int len = length();
			strbuffer.delete(0, len);
			codeText.clear();
		}

		String substringRange(int start, int end) {
			return strbuffer.substring(start, end);
		}

		char charAt(int position) {
			return strbuffer.charAt(position);
		}

	}

	/**
	 * Prediction context from handlePredict: the prefix word, the code after '/', and a state that
	 * is inactive, shown-only when code prediction is on, or replace when it is off.
	 */
	private class PredictPrefix {

		private static final int STATE_INIT = 0;
		private static final int STATE_SHOWNONLY = 1;
		private static final int STATE_REPLACE = 2;

		private int prefixState;// 0 init;1 只显示
		private String predictWord;
		private String predictSuffix;

		private void reset() {
			prefixState = STATE_INIT;
			predictWord = null;
			predictSuffix = null;
		}

		public String getPrefix() {
			return predictWord;
		}

		public boolean isFirstPart() {
			return prefixState == STATE_SHOWNONLY;
		}

		public boolean isInactive() {
			return prefixState == STATE_INIT;
		}

		private void setPrefix(String prefix, String pinyin, boolean isFirstPart) {
			this.predictWord = prefix;
			this.predictSuffix = pinyin;
			prefixState = isFirstPart ? STATE_SHOWNONLY : STATE_REPLACE;
		}

		public String getSuffix() {
			return predictSuffix;
		}
	}

	/**
	 * Keys used by applySetting and the settings array.
	 */
	public static class SmartParams {
		public static final int PARAM_TYPE_METHOD = 1;
		public static final int PARAM_TYPE_FUZZY = 2;
		public static final int PARAM_TYPE_LANG = 3;
		public static final int PARAM_TYPE_UPPER = 4;
	}

	public interface OnCandidateClearedListener{
		public void onCandidateCleaered();
	}
}

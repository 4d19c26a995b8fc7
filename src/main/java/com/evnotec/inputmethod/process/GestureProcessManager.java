/*
 * Turns flip gestures on the keyboard into cursor moves, selection, clipboard actions and spoken
 * feedback. A left or right flip sends a move key through the KeyProcessor and posts a message to
 * UIHandler, which 100 ms later rereads the cursor and speaks the text passed over or the change
 * in selection. An up or down flip cycles through a spoken option list chosen from editor text,
 * clipboard and last action, and a double flip runs the option spoken last. The methods share
 * currentAction, lastAction, optionIndex, optionGroup, clipboardPending, pendingText and the two
 * cursor-edge flags. keyProcessor and talkbackManager arrive through setters and must be set
 * before any gesture or key event reaches this object.
 */
package com.evnotec.inputmethod.process;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.evnotec.inputmethod.base.R;
import com.evnotec.inputmethod.newui.control.impl.ViewFocusManager;
import com.evnotec.inputmethod.newui.control.interfaces.IGestureListener;
import com.evnotec.inputmethod.newui.control.interfaces.InputModeManager;
import com.evnotec.inputmethod.newui.entity.constants.DataContentType;
import com.evnotec.inputmethod.newui.entity.constants.KeyCode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener.Direction;
import com.evnotec.inputmethod.newui.view.display.Key;
import com.evnotec.inputmethod.process.interfaces.IImeService;
import com.evnotec.inputmethod.process.interfaces.KeyProcessor;
import com.evnotec.inputmethod.talkback.TalkbackManager;
import com.evnotec.util.PhoneInfoUtils;
import com.evnotec.util.clipboard.ClipboardUtilsLess11;
import com.evnotec.util.clipboard.ClipboardUtilsMore11;
import com.evnotec.util.log.Logging;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GestureProcessManager implements IGestureListener, Key.OnUpListener {

	/**
	 * getCursorMsg maps offset 0 (or an unreadable editor) to LEFT, an offset equal to the text
	 * length to RIGHT, and anything else to CENTER.
	 */
	public enum CursorPos {
		LEFT, RIGHT, OTHER, CENTER
	}

	/**
	 * Delays each announcement by 100 ms so the cursor is reread after the key event has been
	 * sent, and holds the manager weakly so queued messages do not keep it reachable.
	 */
	static class UIHandler extends Handler {

		private WeakReference<GestureProcessManager> managerRef;

		public UIHandler(GestureProcessManager manager) {
			// Binds to the constructing thread's Looper, so the manager must be built on a thread
			// that has one.
			super(Looper.myLooper());
			managerRef = new WeakReference<GestureProcessManager>(manager);
		}

		/**
		 * FINISH_SELECT is the 5-second timeout posted by speakNext; the SELECT_* codes carry a
		 * pre-move offset in arg1, and the CURSOR_* codes carry a CursorMsg in obj and the earlier
		 * selection under the Bundle key "text".
		 */
		public static final int FINISH_SELECT = 0x1;

		public static final int CURSOR_RIGHT = 0x5;
		public static final int CURSOR_LEFT = 0x6;

		public static final byte SELECT_RIGHT = 0x3;

		public static final byte SELECT_LEFT = 0x4;

		/**
		 * Used by cursorUp with the offset from before the move; the handler speaks the span
		 * between that offset and the new one.
		 */
		public void sendForwardSelect(int selectEnd) {
			Message selectMsg = Message.obtain();
			selectMsg.arg1 = selectEnd;
			selectMsg.what = SELECT_RIGHT;
			sendMessageDelayed(selectMsg, 100);
		}

		public void sendBackwardSelect(int selectEnd) {
			Message selectMsg = Message.obtain();
			selectMsg.arg1 = selectEnd;
			selectMsg.what = SELECT_LEFT;
			sendMessageDelayed(selectMsg, 100);
		}

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// The manager may already be collected, in which case the message is dropped.
			GestureProcessManager manager = managerRef.get();
			if (null == manager) {
				return;
			}
			switch (msg.what) {
			// Reached when no double flip followed a spoken option within 5 seconds; stopSelect
			// calls finishSelection a second time after sending the stop-select key.
			case FINISH_SELECT:
				manager.finishSelection();
				manager.stopSelect();
				break;
			// Sent by cursorDown, so arg1 is the old offset and the new offset lies after it. Old
			// 3 and new 8 give characters 3 to 7 as the passed text.
			case SELECT_LEFT: {
				final String speak = ",已取消";
				CursorMsg cursorLeft = manager.getCursorMsg(manager.imeService
						.getInputConnection());
				String text = manager.getInputText();
				if (TextUtils.isEmpty(text)) {
					return;
				}
				String selectText = text.substring(msg.arg1, cursorLeft.offset);
				// In select mode, a selection shorter than the passed text is removed from it, and
				// the rest is spoken with the cancelled suffix followed by the selection with the
				// selected suffix. Otherwise the passed text gets the cancelled suffix when the
				// selection does not contain it, else the selected suffix.
				if (manager.inputModeManager.getInputMode().isSelected()) {
					String selection = manager.getSelectedText();
					if (selection.length() < selectText.length()) {
						selectText = selectText
								.replace(selection, "");
						selectText += speak;
						if (!selection.isEmpty()) {
							selectText += "," + selection + ",已选中";
						}
					} else if (!selection.contains(selectText)) {
						selectText = selectText + ",已取消";
					} else {
						selectText = selectText + ",已选中";
					}
				}
				manager.talkbackManager.speak(selectText);
			}
				break;
			// Mirror of SELECT_LEFT for cursorUp: the new offset precedes arg1, so the substring
			// runs from the new offset up to the old one.
			case SELECT_RIGHT: {
				CursorMsg cursorRight = manager.getCursorMsg(manager.imeService
						.getInputConnection());
				final String getText = manager.getInputText();
				if (TextUtils.isEmpty(getText)) {
					return;
				}
				String selectText = getText.substring(cursorRight.offset, msg.arg1);
				if (manager.inputModeManager.getInputMode().isSelected()) {
					String selection = manager.getSelectedText();
					if (selection.length() < selectText.length()) {
						selectText = selectText
								.replace(selection, "");
						selectText += ",已取消";
						if (!selection.isEmpty()) {
							selectText += "," + selection + ",已选中";
						}
					} else if (!selection.contains(selectText)) {
						selectText = selectText + ",已取消";
					} else {
						selectText = selectText + ",已选中";
					}
				}
				manager.talkbackManager.speak(selectText);
			}
				break;
			// The Bundle text is the selection captured before the flip and obj is the cursor
			// snapshot taken before the move key was sent.
			case CURSOR_RIGHT:
				manager.speakAfterRight(msg.getData().getString("text"),
						(CursorMsg) msg.obj);
				break;
			case CURSOR_LEFT:
				manager.speakAfterLeft(msg.getData().getString("text"),
						(CursorMsg) msg.obj);
				break;
			}
		}

		/**
		 * Posted by handleLeftFlip after the left key is (or is not) sent; speakAfterLeft later
		 * compares this snapshot with the new cursor.
		 */
		public void sendSpeakLeft(String text, CursorMsg cursorMsg) {
			Message msg = Message.obtain();
			msg.what = CURSOR_LEFT;
			msg.obj = cursorMsg;
			Bundle bundle = new Bundle();
			bundle.putString("text", text);
			msg.setData(bundle);
			sendMessageDelayed(msg, 100);
		}

		public void sendSpeakRight(String text, CursorMsg cursorMsg) {
			Message msg = Message.obtain();
			msg.what = CURSOR_RIGHT;
			msg.obj = cursorMsg;
			Bundle bundle = new Bundle();
			bundle.putString("text", text);
			msg.setData(bundle);
			sendMessageDelayed(msg, 100);
		}
	}

	/**
	 * Cursor snapshot: text is the single character just before the cursor, or null at the start
	 * or when unreadable. offset is the selection end, or -1 when no connection or text is
	 * available.
	 */
	private static class CursorMsg {
		String text;
		CursorPos position;
		int offset;

		public CursorMsg(CursorPos position, String text, int offset) {
			this.position = position;
			this.text = text;
			this.offset = offset;
		}
	}

	private Context context;
	private IImeService imeService;
	private TalkbackManager talkbackManager;
	private KeyProcessor keyProcessor;
	/**
	 * Last known edge after a horizontal flip; the flip handlers use these flags to skip sending a
	 * move key when the cursor is already at that edge.
	 */
	private boolean cursorOnRight;
	private boolean cursorOnLeft;
	private InputModeManager inputModeManager;
	/**
	 * Set by action 10 (clipboard list). While it is set, up and down flips cycle clipboard
	 * entries and pendingText holds the entry spoken last.
	 */
	private boolean clipboardPending = false;
	private String pendingText = "";
	private UIHandler uiHandler;
	/**
	 * Maps each spoken option label to the action code that performAction dispatches on.
	 */
	private HashMap<String, Integer> actionCodes;
	/**
	 * Group whose list is in currentOptions; 0 matches no group, so the first speakNext loads a
	 * list.
	 */
	private int optionGroup = 0;
	private List<String> pendingItems;
	private List<String> speechOption1;
	private List<String> speechOption2;
	private List<String> speechOption3;
	private List<String> speechOption4;
	private List<String> speechOption5;
	private List<String> currentOptions;
	/**
	 * -2 means no option of the current list has been spoken yet, which getSpeechText uses to
	 * choose the first index.
	 */
	private int optionIndex = -2;
	/**
	 * currentAction is the code of the option spoken last and runs on a double flip; lastAction is
	 * the code last run, which steers group choice in speakNext and resetting in resetState and
	 * onUp.
	 */
	private int currentAction = -1;
	private int lastAction = -1;

	/**
	 * Loads the five fixed option lists and maps their labels to codes. Every label that
	 * getSpeechText can return outside clipboard mode must be a key here, because speakNext
	 * unboxes the looked-up Integer. Code 11 is not in the map; speakNext sets it directly for
	 * clipboard entries.
	 */
	public GestureProcessManager(Context context, IImeService imeService) {
		this.context = context;
		this.imeService = imeService;
		// Registers this instance as Key's listener, which delivers onUp to it.
		Key.setOnDownListener(this);
		inputModeManager = this.imeService.getInputModeManager();
		uiHandler = new UIHandler(this);
		actionCodes = new HashMap<String, Integer>();
		pendingItems = new ArrayList<String>();
		speechOption1 = Arrays.asList(this.context
				.getResources().getStringArray(R.array.speech_option_1));
		speechOption2 = Arrays.asList(this.context
				.getResources().getStringArray(R.array.speech_option_2));
		speechOption3 = Arrays.asList(this.context
				.getResources().getStringArray(R.array.speech_option_3));
		speechOption4 = Arrays.asList(this.context
				.getResources().getStringArray(R.array.speech_option_4));
		speechOption5 = Arrays.asList(this.context
				.getResources().getStringArray(R.array.speech_option_5));
		actionCodes.put(this.context.getResources().getString(
				R.string.select_default), -1);
		actionCodes.put(this.context.getResources().getString(
				R.string.speech_input), 1);
		actionCodes.put(this.context.getResources().getString(
				R.string.speech_select_all), 2);
		actionCodes.put(this.context.getResources().getString(
				R.string.speech_select_text), 3);
		actionCodes.put(this.context.getResources().getString(
				R.string.speech_paste), 4);
		actionCodes.put(this.context.getResources()
				.getString(R.string.copy), 5);
		actionCodes.put(this.context.getResources()
				.getString(R.string.cut), 6);
		actionCodes.put(this.context.getResources()
				.getString(R.string.cancle), 7);
		actionCodes.put(this.context
				.getString(R.string.seletct_shear_plate), 10);
		actionCodes.put(this.context
				.getString(R.string.pick_up_the_keyboard), 9);
	}

	/**
	 * 判断字符串中是否含有表情
	 */
	public static boolean containsEmoji(String source) {
		// Returns true at the first char outside the accepted ranges. Each half of a surrogate
		// pair falls outside them, so "a😀" returns true on its second char. Controls below 0x20
		// other than tab, LF and CR, as well as 0xFFFE and 0xFFFF, also count. A null source
		// throws.
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isValidChar(codePoint)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isValidChar(char codePoint) {
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	/**
	 * Any exception, including one from an unset talkbackManager, yields 0, which performAction
	 * announces as an empty clipboard.
	 */
	private int getClipboardCount() {
		try {
			List<String> clipList = talkbackManager.getClipDapFromSoundBack();
			return clipList.size();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Reads the whole editor text through an extracted-text request; returns null when the editor
	 * supplies none.
	 */
	private String getInputText() {
		InputConnection connection = imeService.getInputConnection();
		ExtractedText t = connection.getExtractedText(
				new ExtractedTextRequest(), 0);
		if (t != null && t.text != null) {
			return t.text.toString();
		}
		return null;
	}

	private String getClipboardText() {
		int version = PhoneInfoUtils.getTelephoneSDKVersionInt();
		// SDK level 11 (Honeycomb) and above use the newer clipboard helper; lower levels use the
		// legacy one.
		if (version >= Build.VERSION_CODES.HONEYCOMB) {
			return ClipboardUtilsMore11.getPrimaryText(context, version);
		} else {
			return ClipboardUtilsLess11.getPrimaryText(context);
		}
	}

	/**
	 * Returns "" when the selection is collapsed and null when no text is available. A reversed
	 * selection is ordered first, so start 7 and end 2 give substring(2, 7).
	 */
	private String getSelectedText() {
		InputConnection connection = imeService.getInputConnection();
		ExtractedText t = connection.getExtractedText(
				new ExtractedTextRequest(), 0);
		if (t != null && t.text != null) {
			int selectionEnd = t.selectionEnd;
			int selectionStart = t.selectionStart;
			if (selectionEnd == selectionStart) {
				//无选中文字
				return "";
			}
			int start = selectionStart > selectionEnd ? selectionEnd : selectionStart;
			int end = selectionEnd <= selectionStart ? selectionStart : selectionEnd;
			return t.text.toString().substring(start, end);
		}
		return null;
	}

	private void pickUpKeyboard() {
		keyProcessor.onFunctionKey(KeyCode.KEYCODE_HIDE, 0);
	}

	private boolean cancelRecognition() {
		return keyProcessor.onFunctionKey(KeyCode.KEYCODE_SPEECH_CANCEL, 0);
	}

	private void stopSpeechInput() {
		keyProcessor.onFunctionKey(KeyCode.KEYCODE_SWITCH_SPEECH, 0);
	}

	/**
	 * Cancels recognition first, then switches speech input off through the speech toggle key.
	 */
	private void abortSpeechInput() {
		cancelRecognition();
		stopSpeechInput();
	}

	/**
	 * Jumps between ends: for "abc", cursor 3 goes to 0, cursor 0 goes to 3, and cursor 1 goes to
	 * 0. When the text is unreadable, getCursorMsg reports LEFT, and the jump to the end is
	 * skipped because the extracted text is null.
	 */
	private void moveCursorToEdge() {
		InputConnection connection = imeService.getInputConnection();
		if (connection == null) {
			return;
		}
		CursorMsg msg = getCursorMsg(connection);
		if (msg.position == CursorPos.RIGHT) {
			connection.setSelection(0, 0);
			talkbackManager.speak(getString(R.string.cursor_at_left));
		} else if (msg.position == CursorPos.LEFT) {
			ExtractedText text = connection.getExtractedText(
					new ExtractedTextRequest(), 0);
			if (text != null && text.text != null) {
				int pos = text.text.toString().length();
				connection.setSelection(pos, pos);
				talkbackManager.speak(getString(R.string.cursor_at_right));
			}

		} else {
			connection.setSelection(0, 0);
			talkbackManager.speak(getString(R.string.cursor_at_left));
		}
	}

	/**
	 * resetState(false) leaves the action state alone when the last action was speech input.
	 */
	private void pasteText() {
		String clipboardText = getClipboardText();
		keyProcessor.commitSimpleText(clipboardText);
		pendingText = "";
		resetState(false);
	}

	private void playDoubleTone() {
		talkbackManager.playDoubleVoice();
	}

	private void playHorizontalTone() {
		talkbackManager.playHorizontalVoice();
	}

	private void playVerticalTone() {
		talkbackManager.playVerticalVoice();
	}

	/**
	 * pendingText is committed only when clipboard mode was already left, as performAction case 11
	 * does before calling here. If the flag is still set, the pending entry is discarded and an
	 * empty string is committed.
	 */
	private void finishSelection() {
		if (clipboardPending) {
			clipboardPending = false;
			pendingText = "";
		}
		keyProcessor.commitSimpleText(pendingText);
		pendingText = "";
		resetState(false);
	}

	/**
	 * At the right end, only a fixed phrase is spoken and true is returned without moving.
	 * Otherwise, if the key is processed, the old offset is queued so SELECT_LEFT speaks the text
	 * crossed.
	 */
	public boolean cursorDown() {
		CursorMsg cursorRight = getCursorMsg(imeService.getInputConnection());
		if (cursorRight.position == CursorPos.RIGHT) {
			talkbackManager.speak("\u822A\u5C3E");
			return true;
		} else {
			boolean processed = keyProcessor.onFunctionKey(KeyCode.KEYCODE_CURSOR_DOWN, -1);
			if (processed) {
				final int memRightPos = cursorRight.offset;
				uiHandler.sendBackwardSelect(memRightPos);
			}
			return processed;

		}
	}

	/**
	 * Mirror of cursorDown: at the start it only speaks a fixed phrase; otherwise it queues the
	 * old offset for SELECT_RIGHT.
	 */
	public boolean cursorUp() {
		CursorMsg cursorLeftMsg = getCursorMsg(imeService.getInputConnection());
		if (cursorLeftMsg.position == CursorPos.LEFT) {
			talkbackManager.speak("\u822A\u9996");
			return true;
		} else {
			boolean processed = keyProcessor.onFunctionKey(KeyCode.KEYCODE_CURSOR_UP, -1);
			if (processed) {
				final int memLeftPos = cursorLeftMsg.offset;
				uiHandler.sendForwardSelect(memLeftPos);
			}
			return processed;
		}
	}

	private void selectAll() {
		keyProcessor.onFunctionKey(KeyCode.KEYCODE_SELECT_ALL, 0);
	}

	private void toggleSelectState() {
		keyProcessor.onFunctionKey(KeyCode.KEYCODE_START_SELECT, 0);
	}

	@Override
	public View getInputView() {
		return imeService.getInputView();
	}

	/**
	 * Cycles through currentOptions with wraparound. With 4 options, a fresh list starts at index
	 * 1 on DOWN and then runs 2, 3, 0; on UP it starts at 3 and then runs 2, 1, 0, 3. After
	 * resetState the index is 0, which lands on 1 and 3 the same way. An empty list resets the
	 * state and returns "".
	 */
	public String getSpeechText(Direction dir) {
		int len = currentOptions.size();
		if (len == 0) {// 避免异常情况
			resetState(true);
			return "";
		}
		if (optionIndex == -2) {
			if (dir == Direction.DOWN) {
				optionIndex = 1;
			} else {
				optionIndex = len - 1;
			}
		} else {
			if (dir == Direction.DOWN) {
				optionIndex++;
			} else {
				optionIndex--;
			}
		}
		if (optionIndex >= len) {
			optionIndex = 0;
		}
		if (optionIndex == -1) {
			optionIndex = len - 1;
		}
		return currentOptions.get(optionIndex);
	}

	/**
	 * Returns at most n characters, or null when the service, the connection or the editor's
	 * answer is missing.
	 */
	public String getTextAfterCursor(int n) {
		if (imeService == null)
			return null;

		InputConnection ic = imeService.getInputConnection();
		if (ic != null) {
			CharSequence s = ic.getTextAfterCursor(n, 0);
			if (s != null) {
				return s.toString();
			}
		}

		return null;
	}

	public String getTextBeforeCursor(int n) {
		if (imeService == null)
			return null;

		InputConnection ic = imeService.getInputConnection();
		if (ic != null) {
			CharSequence s = ic.getTextBeforeCursor(n, 0);
			if (s != null) {
				return s.toString();
			}
		}

		return null;
	}

	/**
	 * Clears the action and option position. optionGroup is kept, so the same group's list stays
	 * loaded for the next flip.
	 */
	public void hideWindow() {
		currentAction = -1;
		lastAction = -1;
		optionIndex = -2;
	}

	public boolean isSpeechRecognizerRunning() {
		return keyProcessor.isSpeechRecognizerRunning();
	}

	/**
	 * Ends any selection when the change flags include candidate words or English case, and sends
	 * an empty speak request.
	 */
	public void notifyContentChange(int type) {
		if (DataContentType.contain(type, DataContentType.CANDIDAT_WORDS)
				|| DataContentType.contain(type, DataContentType.ENGLISH_CASE)) {
			stopSelect();
			talkbackManager.speak("");
		}
	}

	@Override
	public void onFlip(Direction direction) {
		// A center flip does nothing. A double flip plays its tone only when performAction reports
		// the event consumed, which is not the case for stopping speech input.
		if (direction == Direction.CENTER) {

		} else if (direction == Direction.LEFT) {
			handleLeftFlip();
		} else if (direction == Direction.RIGHT) {
			handleRightFlip();
		} else if (direction == Direction.DOUBLE) {
			boolean executed = performAction();
			if (executed) {
				playDoubleTone();
			}
		} else {
			if (direction == Direction.DOWN || direction == Direction.UP) {
				playVerticalTone();
				speakNext(direction);
			}
		}
	}

	/**
	 * Seeds the edge flags from the current cursor, so a first flip toward an edge the cursor
	 * already sits on sends no move key.
	 */
	public void onStartInputView() {
		InputConnection connection = imeService.getInputConnection();
		CursorMsg msg = getCursorMsg(connection);
		if (msg.position == CursorPos.RIGHT) {
			cursorOnRight = true;
			cursorOnLeft = false;
		} else if (msg.position == CursorPos.LEFT) {
			cursorOnLeft = true;
			cursorOnRight = false;
		} else {
			cursorOnRight = cursorOnLeft = false;
		}
	}

	@Override
	public void onUp() {
		// Releasing a key after select-all or select-state clears the mode's selected flag;
		// resetState(true) clears the action state regardless of lastAction.
		if (lastAction == 2 || lastAction == 3) {
			inputModeManager.getInputMode().setSelected(false);
		}
		resetState(true);
	}

	public void setInputMode(InputMode newInputMode) {
	}

	public void setKeyProcessor(KeyProcessor keyProcessor) {
		this.keyProcessor = keyProcessor;
	}

	public void setTalkbackAction(TalkbackManager talkbackAction) {
		this.talkbackManager = talkbackAction;
	}

	public void setTtsManager(TalkbackManager ttsManager) {
		this.talkbackManager = ttsManager;
	}

	public void setViewFocusManager(ViewFocusManager viewFocusManager) {
	}

	public void stopSelect() {
		keyProcessor.onFunctionKey(KeyCode.KEYCODE_STOP_SELECT, 0);
		finishSelection();
	}

	@Override
	public void up2FinshSpeech() {
		// Sends speech-complete straight through the function-key processor instead of
		// onFunctionKey.
		keyProcessor.getFunctionKey().processKey(KeyCode.KEYCODE_SPEECH_COMPLETE, 0);
	}

	private void copyText() {
		keyProcessor.onFunctionKey(KeyCode.KEYCODE_COPY, 0);
		finishSelection();
	}

	/**
	 * With candidates showing, the flip only moves within the candidate bar. With speech running,
	 * it cancels recognition. In clipboard mode, it leaves that mode. Otherwise it snapshots
	 * selection and cursor, sends the left key, and lets speakAfterLeft announce the result 100 ms
	 * later.
	 */
	private void handleLeftFlip() {
		if (keyProcessor.isCandidateListEmpty()) {
			playHorizontalTone();
			if (isSpeechRecognizerRunning()) {
				if (cancelRecognition()) {
					talkbackManager.speak("\u5DF2\u53D6\u6D88");
				}
			} else {
				if (clipboardPending) {
					clipboardPending = false;
					pendingText = "";
					talkbackManager.speak("\u5DF2\u9000\u51FA");
					return;
				}
				String selection = "";
				if (inputModeManager.getInputMode().isSelected()) {
					selection = getSelectedText();
				}
				CursorMsg cursorLeft = getCursorMsg(imeService
						.getInputConnection());
				// At a known left edge outside select mode no key is sent; speakAfterLeft still
				// runs, finds the cursor at the start and reads the whole text.
				if (cursorOnLeft && !cursorOnRight
						&& !inputModeManager.getInputMode().isSelected())
					;
				else {
					keyProcessor.onFunctionKey(KeyCode.KEYCODE_LEFT, -1);
				}
				uiHandler.sendSpeakLeft(selection, cursorLeft);
			}
		} else {
			keyProcessor.onFunctionKey(KeyCode.KEYCODE_CURSOR_LEFT, 0);
		}
	}

	/**
	 * With speech running, the flip aborts speech input entirely. In clipboard mode, it commits
	 * the spoken entry without leaving that mode. Unlike the left flip, the edge check here
	 * ignores select mode.
	 */
	private void handleRightFlip() {
		if (keyProcessor.isCandidateListEmpty()) {
			playHorizontalTone();
			if (isSpeechRecognizerRunning()) {
				abortSpeechInput();
			} else {
				if (clipboardPending) {
					keyProcessor.commitSimpleText(pendingText);
					return;
				}
				String selection = "";
				if (inputModeManager.getInputMode().isSelected()) {
					selection = getSelectedText();
					Logging.i("GestureProcessManager", "cursorRight before: "
							+ selection);
				}
				CursorMsg cursorRight = getCursorMsg(imeService
						.getInputConnection());
				if (cursorOnRight && !cursorOnLeft)
					;
				else {
					keyProcessor.onFunctionKey(KeyCode.KEYCODE_RIGHT, -1);
				}
				uiHandler.sendSpeakRight(selection, cursorRight);
			}
		} else {
			keyProcessor.onFunctionKey(KeyCode.KEYCODE_CURSOR_RIGHT, 0);
		}
	}

	private void cutText() {
		keyProcessor.onFunctionKey(KeyCode.KEYCODE_CUT, 0);
		finishSelection();
	}

	private void dismissCandidates() {
		keyProcessor.onFunctionKey(KeyCode.KEYCODE_CONFIRM, 0);
	}

	/**
	 * Callers pass the new selection first and the old one second, so a longer new selection means
	 * text was added. Old "ab" and new "abc" give "c" with the selected suffix. If replace removes
	 * everything, as with "aa" against "a", the shorter string "a" is spoken instead.
	 */
	private void speakDiff(String before, String after) {
		boolean selected = before.length() > after.length();
		String speaking = "\u5DF2\u53D6\u6D88";
		if (selected) {
			speaking = "\u5DF2\u9009\u4E2D";
		}
		String differ;
		if (selected) {
			differ = before.replace(after, "");
		} else {
			differ = after.replace(before, "");
		}
		if (TextUtils.isEmpty(differ) && !TextUtils.isEmpty(after)
				&& !TextUtils.isEmpty(before)) {
			if (selected) {
				differ = after;
			} else {
				differ = before;
			}
		}
		differ = talkbackManager.convertSymbol(differ);
		talkbackManager.speak(differ + speaking);
	}

	/**
	 * Rereads the cursor and takes the text crossed since the snapshot. At the right end outside
	 * select mode, describeCursor is called with true only when the offset did not change, so a
	 * flip at the end reads the whole text. In the middle, the crossed text is spoken with a
	 * searchValue lookup, which is skipped for text containsEmoji flags.
	 */
	private void speakAfterRight(String textBeforeRight, CursorMsg memRightMsg) {
		CursorMsg cursorRight = getCursorMsg(imeService.getInputConnection());
		String diffText = diffText(memRightMsg, cursorRight);
		boolean selected = inputModeManager.getInputMode().isSelected();
		if (cursorRight.position == CursorPos.RIGHT) {
			boolean compare = memRightMsg.offset == cursorRight.offset;
			if (!selected) {
				String tempText = describeCursor(true, compare);
				talkbackManager.speak(tempText);
			}
			cursorOnRight = true;
			cursorOnLeft = false;
		} else {
			if (selected) {
				cursorOnRight = cursorOnLeft = false;
			} else {
				if (!TextUtils.isEmpty(diffText)) {
					String speakText = "";
					if (!containsEmoji(diffText)) {
						speakText = talkbackManager.searchValue(diffText);
					}
					talkbackManager.speak(diffText + "," + speakText);
				}
				cursorOnRight = cursorOnLeft = false;
			}
		}
		Logging.i("GestureProcessManager",
				"right pos: " + cursorRight.position + " " + diffText);
		// In select mode, a change in selection length is spoken through speakDiff; an unchanged
		// length means nothing more was selected, and a fixed end phrase is spoken when text
		// exists.
		if (selected) {
			String textAfterRight = getSelectedText();
			Logging.i("GestureProcessManager", "cursorLeft after: "
					+ textAfterRight);
			if (textAfterRight.length() != textBeforeRight.length()) {
				speakDiff(textAfterRight, textBeforeRight);
			} else {
				String text = getInputText();
				if (!TextUtils.isEmpty(text)) {
					talkbackManager.speak("\u822A\u5C3E");
				}
			}
		} else {
			// A move that reached the end speaks the crossed text here, because the branch above
			// spoke nothing for a changed offset.
			if (cursorRight.position == CursorPos.RIGHT) {
				if (TextUtils.isEmpty(diffText)) {
					return;
				}
				if (memRightMsg.offset != cursorRight.offset) {
					String speakText = "";
					if (!containsEmoji(diffText)) {
						speakText = talkbackManager.searchValue(diffText);
					}
					talkbackManager.speak(diffText + "," + speakText);
				}
			}
		}
	}

	private boolean performAction() {
		// Cancels the 5-second timeout so it cannot reset state after this action runs. Candidate
		// confirmation and speech completion take priority and return before lastAction is
		// updated.
		uiHandler.removeMessages(UIHandler.FINISH_SELECT);
		if (!imeService.isCandidateListEmpty()) {
			dismissCandidates();
			return true;
		}
		if (inputModeManager.isSpeechMode()) {
			keyProcessor.onFunctionKey(KeyCode.KEYCODE_SPEECH_COMPLETE, 0);
			return true;
		}
		boolean consumeEvent = true;
		switch (currentAction) {
		// A clipboard entry was chosen: clipboard mode is cleared first so finishSelection commits
		// pendingText.
		case 11:
			if (clipboardPending) {
				talkbackManager.speak("\u7C98\u8D34", false);
				clipboardPending = false;
			}
			finishSelection();
			break;
		// -1 (also the state after any reset) toggles the cursor between the text ends.
		case -1:
			moveCursorToEdge();
			break;
		case 1:
			stopSpeechInput();
			consumeEvent = false;
			break;
		case 2:
			selectAll();
			talkbackManager.speak(getString(R.string.you_have_select)
					+ getSelectedText());
			break;
		case 3:
			talkbackManager.speak(getString(R.string.you_have_select_state));
			toggleSelectState();
			break;
		case 4:
			pasteText();
			talkbackManager.speak("\u5DF2\u7C98\u8D34");
			break;
		case 5:
			copyText();
			talkbackManager.speak(getClipboardText() + ", \u5DF2\u590D\u5236");
			break;
		case 6:
			cutText();
			talkbackManager.speak(getClipboardText() + ", \u5DF2\u526A\u5207");
			talkbackManager.ignoreNextSpeak();
			break;
		case 7:
			talkbackManager.speak(getSelectedText() + ", \u5DF2\u53D6\u6D88");
			stopSelect();
			break;
		case 9:
			pickUpKeyboard();
			break;
		// Enters clipboard mode only when the clipboard history has entries; the next up or down
		// flip then uses group 6.
		case 10:
			int count = getClipboardCount();
			if (count == 0) {
				talkbackManager.speak("\u526A\u5207\u677F\u4E3A\u7A7A");
				break;
			}
			talkbackManager.speak(String.format("%d\u6761\u6570\u636E", count));
			clipboardPending = true;
			break;
		}
		// Any code reaching the switch, including ones with no case, becomes lastAction.
		lastAction = currentAction;
		return consumeEvent;
	}

	private String getString(int id) {
		return context.getResources().getString(id);
	}

	private void speakNext(Direction dir) {
		// Cancels the pending timeout, since a new option is about to be spoken.
		uiHandler.removeMessages(UIHandler.FINISH_SELECT);
		String text = getInputText();
		String clipboard = getClipboardText();
		if (!imeService.isCandidateListEmpty()) {
			imeService.clearCandidate();
			talkbackManager.speak("\u6E05\u7A7A\u5019\u9009\u680F");
			return;
		}
		int group = 0;
		// After select-all, select-state, copy, cut or cancel, group 5 is used. Otherwise the
		// group follows from text and clipboard: 1 when both are empty (checked before clipboard
		// mode), 6 in clipboard mode, 2 for text only, 3 for clipboard only, 4 for both.
		if (lastAction == 2 || lastAction == 3 || lastAction == 5
				|| lastAction == 6 || lastAction == 7) {
			group = 5;
		} else {
			if (TextUtils.isEmpty(text) && TextUtils.isEmpty(clipboard)) {
				group = 1;
			} else if (clipboardPending) {
				group = 6;
			} else if (!TextUtils.isEmpty(text) && TextUtils.isEmpty(clipboard)) {
				group = 2;
			} else if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(clipboard)) {
				group = 3;
			} else if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(clipboard)) {
				group = 4;
			}
		}
		// A group change loads the new list and marks it fresh with -2, so the same flip direction
		// starts over.
		if (optionGroup != group) {
			optionIndex = -2;
			currentOptions = getOptionList(group);
			optionGroup = group;
		}
		String speechText = getSpeechText(dir);
		// In clipboard mode the spoken entry becomes pendingText and the action is 11; otherwise
		// the label is looked up in actionCodes.
		if (!clipboardPending) {
			currentAction = actionCodes.get(speechText);
		} else {
			currentAction = 11;
			pendingText = speechText;
		}
		talkbackManager.speak(speechText);
		// Outside clipboard mode, five seconds without a double flip lets FINISH_SELECT end the
		// selection and reset the state.
		if (!clipboardPending) {
			uiHandler.sendEmptyMessageDelayed(UIHandler.FINISH_SELECT, 5000);
		}
	}

	/**
	 * Returns "" for empty text or when move is false. For "abc" at the right end it returns the
	 * text, then the count 3 wrapped in fixed wording; elsewhere it returns only the text.
	 */
	private String describeCursor(boolean atRight, boolean move) {
		String temp = getInputText();
		if (TextUtils.isEmpty(temp))
			return "";
		if (!move) {
			return "";
		} else {
			if (atRight) {
				return temp + "\u5171" + temp.length() + "\u4E2A\u5B57\u7B26";
			} else {
				return temp;
			}
		}
	}

	private void resetState(boolean firstInput) {
		// After speech input (lastAction 1), calls with firstInput false keep the state; all
		// others clear both actions and set the index to 0 rather than -2.
		if (lastAction == 1 && !firstInput) {
		} else {
			currentAction = -1;
			lastAction = -1;
			optionIndex = 0;
		}
	}

	/**
	 * Groups 1 to 5 are fixed resource lists. Group 6 is the clipboard history, fetched from
	 * talkbackManager when the group changes. Any other value returns null.
	 */
	private List<String> getOptionList(int group) {
		switch (group) {
		case 1:
			return speechOption1;
		case 2:
			return speechOption2;
		case 3:
			return speechOption3;
		case 4:
			return speechOption4;
		case 5:
			return speechOption5;
		case 6:
			return talkbackManager.getClipDapFromSoundBack();
		default:
			break;
		}
		return null;
	}

	private void speakAfterLeft(String textBeforeLeft, CursorMsg memLeftMsg) {
		CursorMsg cursorLeft = getCursorMsg(imeService.getInputConnection());
		String diffText = diffText(memLeftMsg, cursorLeft);
		boolean selected = inputModeManager.getInputMode().isSelected();

		// A cursor that has a character before it and is not at offset 0 counts as moved within
		// the text. Otherwise the cursor is at the start: the whole text is read outside select
		// mode, and the left-edge flag is set.
		if (cursorLeft.position != CursorPos.LEFT
				&& !TextUtils.isEmpty(cursorLeft.text)) {
			if (selected) {
				cursorOnRight = cursorOnLeft = false;
			} else {
				if (!TextUtils.isEmpty(diffText)) {
					String speakText = "";
					if (!containsEmoji(diffText)) {
						speakText = talkbackManager.searchValue(diffText);
					}
					Logging.i("GestureProcessManager", "speakText: "
							+ speakText);
					talkbackManager.speak(diffText + "," + speakText);
				}
				cursorOnRight = cursorOnLeft = false;
			}
		} else {
			if (!selected) {
				talkbackManager.speak(describeCursor(false, true));
			}
			cursorOnLeft = true;
			cursorOnRight = false;
		}
		// Same selection-length comparison as speakAfterRight, but with the start phrase, followed
		// by ignoreNextSpeak on talkbackManager.
		if (selected) {
			String selectAfterLeft = getSelectedText();
			Logging.i("GestureProcessManager", "cursorLeft after: "
					+ selectAfterLeft);
			if (selectAfterLeft.length() != textBeforeLeft.length()) {
				speakDiff(selectAfterLeft, textBeforeLeft);
			} else {
				if (!TextUtils.isEmpty(getInputText())) {
					talkbackManager.speak("\u822A\u5934");
					talkbackManager.ignoreNextSpeak();
				}
			}
		}
	}

	/**
	 * Called with the old snapshot first and the new one second. Moving right from 3 to 5 gives
	 * substring(3, 5). Moving left from 5 to 3 shifts both bounds left by the gap of 2, giving
	 * substring(1, 3). Bounds are clamped to the text, and equal bounds fall back to the character
	 * before the new cursor.
	 */
	private String diffText(CursorMsg leftMsg, CursorMsg rightMsg) {
		if (rightMsg == null) {
			return null;
		}
		if (leftMsg == null) {
			return rightMsg.text;
		}
		String input = getInputText();
		if (TextUtils.isEmpty(input))
			return null;
		int difftmp = 0;
		if (rightMsg.offset < leftMsg.offset) {
			difftmp = leftMsg.offset - rightMsg.offset;
			difftmp = Math.abs(difftmp);
		}
		int minOffset = Math.min(leftMsg.offset, rightMsg.offset) - difftmp;
		int maxOffset = Math.max(leftMsg.offset, rightMsg.offset) - difftmp;
		if (minOffset < 0) {
			minOffset = 0;
		}
		if (maxOffset > input.length()) {
			maxOffset = input.length();
		}
		if (minOffset == maxOffset) {
			return rightMsg.text;
		}
		return input.substring(minOffset, maxOffset);
	}

	/**
	 * Uses the extracted selection end as the offset and falls back to the length of the text
	 * before the cursor when that end is negative. The text read before the cursor is as long as
	 * the offset, so its last char is the one right before the cursor. Without a connection or
	 * text, the result is LEFT, null and -1.
	 */
	private CursorMsg getCursorMsg(InputConnection connection) {
		CursorPos position = CursorPos.LEFT;
		String text = null;
		int offset = -1;
		if (null != connection) {
			ExtractedText extractedText = connection.getExtractedText(
					new ExtractedTextRequest(), 0);
			if (null != extractedText && null != extractedText.text) {
				int inputTextLength = extractedText.text.toString().length();
				offset = extractedText.selectionEnd;
				if (offset < 0) {
					CharSequence beforeCursor = connection
							.getTextBeforeCursor(inputTextLength, 0);
					if (beforeCursor != null) {
						offset = beforeCursor.toString().length();
					}
				}
				if (offset == 0) {
					position = CursorPos.LEFT;
				} else if (offset == inputTextLength) {
					position = CursorPos.RIGHT;
					CharSequence beforeCursor = connection
							.getTextBeforeCursor(offset, 0);
					if (!TextUtils.isEmpty(beforeCursor)) {
						text = String.valueOf(beforeCursor.charAt(beforeCursor
								.length() - 1));
					}
				} else {
					position = CursorPos.CENTER;
					CharSequence beforeCursor = connection
							.getTextBeforeCursor(offset, 0);
					if (!TextUtils.isEmpty(beforeCursor)) {
						text = String.valueOf(beforeCursor.charAt(beforeCursor
								.length() - 1));
					}
				}
			}
		}
		return new CursorMsg(position, text, offset);
	}
}

/*
 * Connects a SmartDecode engine to the input-method service. Calls from the service, such as spell
 * input, candidate choice, deletion and cursor moves, are passed on to the engine. The engine's
 * results come back through the OnDecodeResultListener callbacks, which commit text, send keys and
 * switch panels. The latest DecodeResult is kept so the UI's candidate and composing queries can
 * be answered from it, or from a local list when simulate is on. updateInputState turns a result
 * type's change bits into input-state switches and content-change notifications. setSmartDecode
 * and setInputModeManager must be called before the callbacks run, because several paths use both
 * without null checks.
 */
package com.evnotec.inputmethod.process.impl;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.ComposingText;
import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.entity.SmartResult;
import com.evnotec.inputmethod.base.R;
import com.evnotec.inputmethod.business.inputdecode.CandidateLongPressHandleStatus;
import com.evnotec.inputmethod.business.inputdecode.EngineUitils;
import com.evnotec.inputmethod.business.inputdecode.PreinputType;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.impl.SmartResultType;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.DecodeResult;
import com.evnotec.inputmethod.business.inputdecode.impl.keystoke.interfaces.ICandidateWord;
import com.evnotec.inputmethod.business.inputdecode.interfaces.OnDecodeResultListener;
import com.evnotec.inputmethod.business.inputdecode.interfaces.SmartDecode;
import com.evnotec.inputmethod.newui.control.impl.SymbolDataManager;
import com.evnotec.inputmethod.newui.control.interfaces.InputModeManager;
import com.evnotec.inputmethod.newui.control.interfaces.OnContentChangeListener;
import com.evnotec.inputmethod.newui.entity.constants.DataContentType;
import com.evnotec.inputmethod.newui.entity.state.impl.InputModeType;
import com.evnotec.inputmethod.process.Environment;
import com.evnotec.inputmethod.process.interfaces.DecodeHelper;
import com.evnotec.inputmethod.process.interfaces.IImeService;
import com.evnotec.inputmethod.setting.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves both as the helper the service calls and as the listener the engine calls back;
 * setSmartDecode registers this instance with each engine it receives.
 */
public class DecodeHelper2 implements DecodeHelper, OnDecodeResultListener {
  private IImeService imeService;

  /**
   * Two slots: index 0 is the candidate-list selection and index 1 the composing-text selection,
   * chosen by isComposing; -1 means nothing selected.
   */
  private int[] selectedPositions;

  /**
   * Decode-type part of the last result type seen in onResult; delete types 2 and 3 reset it to 0,
   * and the long-press check reads it.
   */
  private int candidateState;
  private SmartDecode smartDecode;
  /**
   * When true, the candidate count, word and type queries read simulateCandidates instead of
   * decodeResult.
   */
  private boolean simulate;
  private List<? extends ICandidateWord> simulateCandidates;
  private OnContentChangeListener contentChangeListener;
  /**
   * Page number last reported by setCandidatePageEnd; while it is above 0, onResult holds back
   * source-2 results of decode type 16777216.
   */
  private int candidatePage;
  /**
   * Recorded only when the reported page is 0.
   */
  private int candidatePageEndPos;
  private InputModeManager inputModeManager;
  /**
   * Full result type held back while a later candidate page is shown; 0 means nothing is pending,
   * and updateInputState clears it.
   */
  private int pendingDecodeType;
  /**
   * Latest engine result; until the first onResult it is null, and the getters return 0, -1 or
   * null.
   */
  private DecodeResult decodeResult;
  /**
   * Name text stored by showContactPredict; getContactNamePredict hands it back to the caller.
   */
  private String contactNamePredict;

  public DecodeHelper2(IImeService imeService) {
    this.imeService = imeService;
    // Both selections start empty.
    selectedPositions = new int[] {
      -1,
      -1
    };
  }

  @Override
  public boolean checkHasMoreCandidateWord(int pageNo) {
    // Without an engine, no further candidate page is reported.
    boolean hasMore = false;
    if (smartDecode != null) {
      hasMore = smartDecode.hasMoreCandidateWord(pageNo);
    }
    return hasMore;
  }

  @Override
  public boolean addSpell(char decodingInfo, String spellChar) {
    if (smartDecode != null) {
      smartDecode.inputSpell(decodingInfo, spellChar);
      return true;
    }
    return false;
  }

  @Override
  public void cancelCandidateSelected(boolean isComposing) {
    selectedPositions[isComposing ? 1 : 0] = -1;
    refreshSelection();
  }

  @Override
  public String chooseCandidateWord(int index) {
    if (smartDecode != null) {
      smartDecode.chooseCandidateWord(index);
    }
    return null;
  }

  @Override
  public String chooseCombinationWord(int index) {
    if (smartDecode != null) {
      smartDecode.chooseCombinationWord(index);
    }
    return null;
  }

  @Override
  public void commitFixedText() {
    if (smartDecode != null) {
      smartDecode.commitFixedText();
    }
  }

  @Override
  public boolean decodeAnew() {
    boolean decodeAnew = true;
    if (smartDecode != null) {
      smartDecode.toDecode();
    } else {
      decodeAnew = false;
    }
    return decodeAnew;
  }

  @Override
  public int delete(int pos) {
    if (smartDecode != null) {
      smartDecode.delete(pos);
    }

    return 0;
  }

  @Override
  public int getActivePosForDisplay() {
    if (decodeResult == null) {
      return 0;
    }

    ComposingText ct = decodeResult.getComposingText();
    return ct != null ? ct.getActivePosForDisplay() : 0;
  }

  @Override
  public int getCandidateState() {
    return candidateState;
  }

  @Override
  public String getCandidateWordContent(int index) {
    String word = null;
    if (simulate) {
      if (simulateCandidates != null && index < simulateCandidates.size()) {
        word = simulateCandidates.get(index).getWord();
      }
    } else {
      if (decodeResult == null) {
        return null;
      }
      ICandidateWord xcw = decodeResult.getCandidateWord(index);
      word = xcw != null ? xcw.getWord() : null;
    }
    return word;
  }

  @Override
  public int getCandidateWordCount() {
    int count = 0;
    if (simulate) {
      if (simulateCandidates == null) {
        return 0;
      }
      count = simulateCandidates.size();
    } else {
      if (decodeResult == null) {
        return 0;
      }
      count = decodeResult.getCandidateWordCount();
    }
    return count;
  }

  @Override
  public int getCandidateWordType(int index) {
    int info = 0;
    if (simulate) {
      if (simulateCandidates != null && index < simulateCandidates.size()) {
        info = simulateCandidates.get(index).getInfo();
      }
    } else {
      if (decodeResult == null) {
        return 0;
      }
      ICandidateWord xcw = decodeResult.getCandidateWord(index);
      info = xcw != null ? xcw.getInfo() : 0;
    }
    return info;
  }

  @Override
  public int getCombinationSelectPos() {
    if (decodeResult == null) {
      return -1;
    }
    return decodeResult.getCombinationSelectPos();
  }

  @Override
  public String getCombinationWord(int index) {
    if (decodeResult == null) {
      return null;
    }
    return decodeResult.getCombinationWord(index);
  }

  @Override
  public int getCombinationWordCount() {
    if (decodeResult == null) {
      return 0;
    }
    return decodeResult.getCombinationWordCount();
  }

  @Override
  public String getComposingDisplayText() {
    if (decodeResult == null) {
      return null;
    }
    ComposingText ct = decodeResult.getComposingText();
    return ct != null ? ct.getComposingDisplayText() : null;
  }

  @Override
  public int getComposingTextLength() {
    if (decodeResult == null) {
      return 0;
    }
    ComposingText ct = decodeResult.getComposingText();
    return ct == null ? 0 : ct.getComposingTextLength();
  }

  @Override
  public String getContactNamePredict() {
    return contactNamePredict;
  }

  @Override
  public int getEditCursorPos() {
    if (decodeResult == null) {
      return -1;
    }
    ComposingText ct = decodeResult.getComposingText();
    return ct != null ? ct.getEditCursorPos() : -1;
  }

  @Override
  public int getFixedTextLength() {
    if (decodeResult == null) {
      return 0;
    }
    ComposingText ct = decodeResult.getComposingText();
    return ct != null ? ct.getFixedTextLength() : 0;
  }

  @Override
  public String getInputSpell() {
    if (decodeResult == null) {
      return null;
    }
    ComposingText ct = decodeResult.getComposingText();
    return ct != null ? ct.getInputSpell() : null;
  }

  @Override
  public CandidateLongPressHandleStatus getLongPressHandlStatus(int index, String dispalyText) {
    if (isCandidateListEmpty() || index < 0 || index >= getCandidateWordCount()) {
      return CandidateLongPressHandleStatus.Unaltered;
    } else if (!SmartResultType.isSmartDecodeType(candidateState)) {
      return CandidateLongPressHandleStatus.Unaltered;
    }
    ICandidateWord candidate = decodeResult.getCandidateWord(index);
    if (!(candidate instanceof SmartResult)) {
      return CandidateLongPressHandleStatus.Unaltered;
    }
    String xcsr = ((SmartResult) candidate).getCode();
    int systemLex = smartDecode.queryWordInfo(xcsr.toCharArray(), true, true);
    boolean isInSystem = EngineUitils.isInSystemDicts(systemLex);
    // bit 0x200 marks a word present in the user dictionary
    boolean isInUser = (systemLex & 0x200) != 0;
    if (isInSystem && isInUser) {
      return CandidateLongPressHandleStatus.Recover;
    } else if (isInSystem) {
      return CandidateLongPressHandleStatus.Unaltered;
    } else if (isInUser) {
      return CandidateLongPressHandleStatus.Delete;
    } else {
      return CandidateLongPressHandleStatus.Unaltered;
    }
  }

  @Override
  public int[] getNeedRevertArea() {
    if (decodeResult == null) {
      return null;
    }
    ComposingText ct = decodeResult.getComposingText();
    return ct != null ? ct.getNeedRevertArea() : null;
  }

  @Override
  public int getValidTextLength() {
    if (decodeResult == null) {
      return 0;
    }
    ComposingText ct = decodeResult.getComposingText();
    return ct != null ? ct.getValidTextLength() : 0;
  }

  @Override
  public void inputText(String inputText, int cursorPos1, int cursorPos2) {
    if (smartDecode != null) {
      smartDecode.inputText(inputText, cursorPos1, cursorPos2);
    }
  }

  @Override
  public boolean isCandidateListEmpty() {
    return getCandidateWordCount() == 0;
  }

  @Override
  public boolean isEnglishPreinputTextSupport() {
    return (inputModeManager.isEnglishMode())
        && inputModeManager.getSubInputMode(InputModeType.Input_Layout) == 2
        && inputModeManager.getSubInputMode(InputModeType.Assist_Type) == 0;
  }

  @Override
  public boolean isSpellEmpty() {
    if (decodeResult == null) {
      return true;
    }
    ComposingText ct = decodeResult.getComposingText();
    return ct != null ? ct.isSpellEmpty() : true;
  }

  @Override
  public void manageUserWord(int index, String displayText, CandidateLongPressHandleStatus status) {
    if (index < 0 && !TextUtils.isEmpty(displayText)) {
      smartDecode.deleteUserWord(displayText.toCharArray(), false);
      reset();
    } else if (!isCandidateListEmpty() && index >= 0 && index < getCandidateWordCount()) {
      ICandidateWord candidate = decodeResult.getCandidateWord(index);
      String xcsr = ((SmartResult)candidate).getCode();
      boolean needDecode = false;
      switch (status) {
      case Delete:
      case Recover:
        needDecode = true;
        smartDecode.deleteUserWord(xcsr.toCharArray(), true);
        break;
      default:
        break;
      }
      if (needDecode) {
        smartDecode.toDecode();
      }
    }
  }

  @Override
  public void onChoose(
      int type, int posIndex, String prediction, String answer, int answerPredictionOffset, boolean ready) {
    int decodeType = SmartResultType.getDecodeType(type);
    if (decodeType == 67108864) {
      if (posIndex == 0) {
        imeService.commitPreinputText();
      } else {
        imeService.changCursorChangeListenerState(Math.abs(prediction.length() - answerPredictionOffset));
        imeService.commitText(answer, decodeType);
      }
    } else if (decodeType == 100663296) {
      String contactResult = addSpaceAfterWord(answer);
      imeService.commitTextWithPreinput(contactResult, decodeType);
    } else if (decodeType == 50331648
            && isEnglishPreinputTextSupport()) {
      answer = autoSpaceText(answer);
      if (answer != null) {
        commitReplacement(answer, answerPredictionOffset, decodeType);
      }
    } else {
      if (ready) {
        answer = autoSpaceText(answer);
        imeService.changCursorChangeListenerState(answer.length());
        imeService.commitTextWithPreinput(answer, decodeType);
      }
    }

    // Once the choice is final, the panel with sub-mode 4 is left, and a smart decode type ends
    // the pinyin session.
    if (ready) {
      if (inputModeManager.getSubInputMode(InputModeType.Input_Panel) == 4) {
        inputModeManager.returnLastPanel();
      }
      if (SmartResultType.isSmartDecodeType(decodeType)) {
        imeService.endPinyin();
      }
    }
  }

  @Override
  public void onCommand(int command) {
    imeService.commitPreinputText();

    // Command 13 sends a newline, 9 a space, 8 a delete key and 30 clears the edit box; any other
    // command only commits the preinput.
    switch (command) {
    case 13:
      imeService.sendKeyChar('\n');
      break;
    case 9:
      imeService.sendKeyChar(' ');
      break;
    case 8:
      imeService.sendKeyEvent(KeyEvent.KEYCODE_DEL);
      break;
    case 30:
      imeService.clearEditBox();
      break;
    }
  }

  @Override
  public void onDelete(int type, int deleteType) {
    int decodeType = SmartResultType.getDecodeType(type);

    switch (deleteType) {
    case 1:
      if (isEnglishPreinputTextSupport()) {
        String composingText = getComposingDisplayText();
        if (composingText != null) {
          // Uses the composing text's own length as the replace length, so only the characters it
          // covers are compared and replaced.
          commitReplacement(composingText, composingText.length(), 50331648);
        }
      }
      break;
    case 2:
    case 3:
      candidateState = 0;
      inputModeManager.switchInputState((byte) 1);
      if (inputModeManager.getSubInputMode(InputModeType.Input_Panel) == 4) {
        inputModeManager.returnLastPanel();
      }
      Arrays.fill(selectedPositions, -1);
      if (decodeType == 67108864) {
        imeService.commitPreinputText();
      }
      // fall through
    case 0:
      if (isEnglishPreinputTextSupport()) {
        imeService.changCursorChangeListenerState(1);
        imeService.sendKeyEvent(KeyEvent.KEYCODE_DEL);
      }
      break;
    case 4:
      if (decodeType == 67108864) {
        imeService.commitPreinputText();
      }
      imeService.sendKeyEvent(KeyEvent.KEYCODE_DEL);
      break;
    }

    if ((deleteType == 2 || deleteType == 3) && decodeType != 83886080) {
      SmartResultType.isSmartDecodeType(decodeType);
    }
  }

  @Override
  public void onError(int type, int error) {
    // Only error code 1 produces a user-visible toast; other codes are ignored.
    if (error == 1) {
      imeService.showToastTip(R.string.toast_exceed_max_tip);
    }
  }

  @Override
  public boolean onPredict(String context, boolean isChoose, boolean contacts) {
    String recName;
    String input;
    int posPos;
    // A chosen context such as "Ann/an" is split at the first slash into name "Ann" and input
    // "an"; a slash at position 0 or no slash keeps the whole context for both.
    if (isChoose && context != null && (posPos = context.indexOf("/")) > 0) {
      recName = context.substring(0, posPos);
      input = context.substring(posPos + 1);
    } else {
      input = context;
      recName = input;
    }
    if (contacts) {
      showContactPredict(recName);
      return true;
    } else {
      if (!Settings.isPredictionEnable()) {
        return false;
      }
      // When the input has fewer than 8 characters and there is text before the cursor, up to 8
      // characters before the cursor become the prediction context, and it is treated as not
      // chosen.
      String textBeforeCursor = getTextBeforeCursor(8);
      if (input.length() < 8                                                             //not enough spell chars
              && !TextUtils.isEmpty(textBeforeCursor) && !TextUtils.isEmpty(context)) {   //but text before cursor exist
        context = textBeforeCursor;
        isChoose = false;
      }

      smartDecode.preparePredictWords(context, isChoose);
      return true;
    }
  }

  @Override
  public void onResult(int type, DecodeResult result, int source) {
    if (source == -1) {
      return;
    }

    decodeResult = result;
    candidateState = SmartResultType.getDecodeType(type);

    // A source-2 result of decode type 16777216 is applied at once on the first candidate page; on
    // a later page it is saved as pending until setCandidatePageEnd reports a return to page 0.
    if (source == 2
            && candidateState == 16777216) {
      if (candidatePage == 0) {
        updateInputState(type);
      } else {
        pendingDecodeType = type;
      }
      return;
    }

    // A smart decode that produced no candidates ends the pinyin session before the state is
    // updated.
    if (SmartResultType.isSmartDecodeType(candidateState) && isCandidateListEmpty()) {
      imeService.endPinyin();
    }

    updateInputState(type);

    // For decode type 67108864 from source 0, the old preinput is committed and the first
    // candidate becomes the new preinput text.
    if (candidateState == 67108864
            && source == 0) {
      ICandidateWord c = result.getCandidateWord(0);
      if (c != null) {
        String word = c.getWord();
        if (word != null) {
          imeService.commitPreinputText();
          if (isEnglishPreinputTextSupport()) {
            imeService.changCursorChangeListenerState(word.length());
          }
          imeService.setPreinputText(word, 67108864, PreinputType.NORMAL);
        }
      }
    }
  }

  @Override
  public void onText(int type, String text, int selPos) {
    int decodeMode = SmartResultType.getDecodeType(type);
    imeService.commitTextWithPreinput(text, decodeMode); // 上屏
    int arrowKey = 0;
    if (selPos < 0) {
      arrowKey = KeyEvent.KEYCODE_DPAD_LEFT;
    } else if (selPos > 0) {
      arrowKey = KeyEvent.KEYCODE_DPAD_RIGHT;
    }
    if (arrowKey != 0) {
      int delta = 0;
      while (delta < Math.abs(selPos)) {
        imeService.sendKeyEvent(arrowKey);
        delta++;
      }
    }
    // In symbol mode the symbol is recorded, and the panel returns unless the input mode is
    // locked. With a hard keyboard, any text that does not start with a letter also returns the
    // panel.
    if (inputModeManager.isSymbolMode()) {
      SymbolDataManager.getInstance().inputSymbol(text);
      if (!inputModeManager.getInputMode().isLocked()) {
        inputModeManager.returnLastPanel();
      }
    } else {
      if (Environment.getInstance().hasHardKeyboard()) { // physical keypad
        if (!Character.isLetter(text.charAt(0))) {
          inputModeManager.returnLastPanel();
        }
      }
    }
    inputModeManager.updateStateForInput();
  }

  @Override
  public void reset() {
    if (simulate) {
      simulateCandidates = null;
      updateInputState(65536);
    } else {
      if (smartDecode != null) {
        smartDecode.reset();
      }
    }
  }

  @Override
  public void resetPinyinChoice() {
    if (smartDecode != null) {
      smartDecode.resetChoice();
    }
  }

  @Override
  public boolean resetPinyinToDigit() {
    return false;
  }

  @Override
  public void setCandidateList(List<String> candidates) {
    if (candidates != null && !candidates.isEmpty()) {
      setCandidates(toCandidateWords(candidates), 0);
    }
  }

  @Override
  public void setCandidatePageEnd(int page, int position) {
    if (page == 0 && candidatePage >= 1) {
      if (pendingDecodeType != 0) {
        updateInputState(pendingDecodeType);
      }
    }
    candidatePage = page;
    // The end position is kept only for the first page.
    if (candidatePage > 0) {
      return;
    }

    candidatePageEndPos = position;
  }

  @Override
  public void setCandidateSelectedPos(int index, boolean isComposing) {
    selectedPositions[isComposing ? 1 : 0] = index;
    refreshSelection();
  }

  @Override
  public void setComposingCursorIndex(int index) {
    if (smartDecode != null) {
      smartDecode.setEditCursorPos(index);
    }
  }

  @Override
  public void setInputModeManager(InputModeManager inputModeManager) {
    this.inputModeManager = inputModeManager;
  }

  @Override
  public void setOnEngineResultChangeListener(OnContentChangeListener listener) {
    contentChangeListener = listener;
  }

  @Override
  public void setSimulate(boolean simulate) {
    this.simulate = simulate;
  }

  @Override
  public void setSmartDecode(SmartDecode decode) {
    smartDecode = decode;
    smartDecode.setOnDecodeResultHandlerListener(this);
  }

  @Override
  public void setSmartStrokeFilter(int filterflag) {
    if (smartDecode != null) {
      smartDecode.filter(filterflag);
    }
  }

  @Override
  public void setSpeechCandidateList(ArrayList<String> result) {}

  @Override
  public boolean switchPinyinToDigit() {
    return false;
  }

  private List<ICandidateWord> toCandidateWords(List<String> candidatesX) {
    // Each string becomes a CandidateWord with only its word set; order and duplicates are kept.
    ArrayList<ICandidateWord> list = new ArrayList<ICandidateWord>(candidatesX.size());
    for (String s : candidatesX) {
      CandidateWord CandidateWord = new CandidateWord();
      CandidateWord.setWord(s);
      list.add(CandidateWord);
    }
    return list;
  }

  private void setCandidates(List<? extends ICandidateWord> candidates, int decodeType) {
    // In simulate mode, the list is stored and a result type combining decodeType with 65536 is
    // pushed, so the UI refreshes from the local list.
    if (simulate) {
      simulateCandidates = candidates;
      updateInputState(SmartResultType.getResultType(decodeType, 65536));
    } else {
      if (smartDecode != null) {
        smartDecode.setCandidateWords(candidates, decodeType);
      }
    }
  }

  private void refreshSelection() {
  }

  private void updateInputState(int type) {
    // Bits 0x40000, 0x10000 and 0x20000 of the change type mark text, candidate-list and cursor
    // changes. Nothing happens unless the text or the list changed, so a cursor-only change sends
    // no notification.
    pendingDecodeType = 0;
    int changeType = SmartResultType.getChangeType(type);
    int decodeType = SmartResultType.getDecodeType(type);
    boolean isTextChanged = (changeType & 0x40000) == 0x40000;
    boolean isCandidateListChanged = (changeType & 0x10000) == 0x10000;
    boolean isCursorChanged = (changeType & 0x20000) == 0x20000;

    if (isCandidateListChanged || isTextChanged) {
      // An empty list returns to input state 1. Decode types 16777216, 33554432 and 50331648
      // switch to state 2, and the rest switch to state 3.
      if (isCandidateListEmpty()) {
        inputModeManager.switchInputState((byte) 1);
        if (inputModeManager.getSubInputMode(InputModeType.Input_Panel) == 4) {
          inputModeManager.returnLastPanel();
        }
      } else {
        if (decodeType == 16777216 ||
                decodeType == 33554432 ||
                decodeType == 50331648) {
          inputModeManager.switchInputState((byte) 2);
        } else {
          if (!isCandidateListEmpty()
                  && getCandidateWordType(0) == 83886081) {
            inputModeManager.setContactsPredict(true);
          } else {
            inputModeManager.setContactsPredict(false);
          }
          inputModeManager.switchInputState((byte) 3);
        }
      }
      if (contentChangeListener != null) {
        // The three change bits are mapped to the listener's flags and ORed together; the cursor
        // change maps to flag value 4.
        int textChangeFlag = isTextChanged ? DataContentType.COMPOSING_TEXT : 0;
        int candidateListChangeFlag = isCandidateListChanged ? DataContentType.CANDIDAT_WORDS : 0;
        int cursorChangeFlag = isCursorChanged ? 4 : 0;
        contentChangeListener.onContentChanged(
          textChangeFlag | candidateListChangeFlag | cursorChangeFlag);
      }
    }
  }

  private void showContactPredict(String input) {
    // Shows a single hint candidate with info 83886081 under decode type 83886080;
    // updateInputState later uses that info value to set the contacts-prediction flag.
    contactNamePredict = input;
    CandidateWord hint = new CandidateWord();
    hint.setWord(imeService.getContext().getString(R.string.word_predict_contact_info));
    hint.setInfo(83886081);
    ArrayList<ICandidateWord> sds = new ArrayList<ICandidateWord>(1);
    sds.add(hint);
    smartDecode.setCandidateWords(sds, 83886080);
  }

  /**
   * Reads replaceLength chars before the cursor. If content extends them, only the new suffix is
   * committed: with "hel" before the cursor and content "hello", only "lo" is sent. Otherwise the
   * readable chars before the cursor (with nothing readable, up to replaceLength chars) are
   * deleted and the whole content is committed.
   */
  private void commitReplacement(String content, int replaceLength, int decodemode) {
    InputConnection inputConnection = imeService.getInputConnection();
    CharSequence originString = null;

    if (content != null) {
      int answerlen = content.length();
      // The cursor listener gets the length difference, e.g. replaceLength 3 and content "hello"
      // give 2.
      imeService.changCursorChangeListenerState(Math.abs(replaceLength - content.length()));

      originString = inputConnection != null
          ? inputConnection.getTextBeforeCursor(replaceLength, 0) : null;
      String lastInputStr = originString != null ? originString.toString() : null;

      if (!TextUtils.isEmpty(lastInputStr)) {
        if (content.startsWith(lastInputStr) && answerlen >= lastInputStr.length()) {
          imeService.commitText(content.substring(lastInputStr.length()), decodemode);
        } else {
          // Deletes only as many characters as could be read, which may be fewer than
          // replaceLength near the start of the field.
          inputConnection.deleteSurroundingText(lastInputStr.length(), 0);
          imeService.commitText(content, decodemode);
        }
      } else { // no prefix input, delete all.
        if (inputConnection != null) {
          inputConnection.deleteSurroundingText(replaceLength, 0);
        }
        imeService.commitText(content, decodemode);
      }

    }
  }

  private String autoSpaceText(String answer) {
    // A space is added only in English mode on the main panel, and only when the auto-space
    // setting is on.
    boolean English = inputModeManager.isEnglishMode();
    if (English && inputModeManager.isMainPanel()) {
      boolean autospace = Settings.isAutoAddSpaceEnable();
      return autospace ? addSpaceAfterWord(answer) : answer;
    }
    return answer;
  }

  private String addSpaceAfterWord(String contacts) {
    // Only answers of two or more ASCII letters get a trailing space: "Bob" becomes "Bob ", while
    // "a" and "Bob2" stay unchanged.
    if (contacts.length() > 1 && contacts.matches("[a-zA-Z]+")) {
      contacts += " ";
    }
    return contacts;
  }

  private String getTextBeforeCursor(int len) {
    // Returns null when there is no input connection or the connection returns nothing.
    String str = null;
    InputConnection ic = imeService.getInputConnection();

    if (ic != null) {
      CharSequence cs = ic.getTextBeforeCursor(len, 0);
      str = (cs != null) ? cs.toString() : null;
    }

    return str;
  }
}

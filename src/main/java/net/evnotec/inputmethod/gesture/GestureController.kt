/*
 * Turns a gesture id into a shortcut value through GestureShortcutMapping, runs the matching
 * action on the IME coroutine scope, and records the gesture and the action with ImeAnalytics.
 * performAction compares the value with string resources in order and hands the work to the
 * keyboard manager, input processor, selector controller, voice input, text edit and SMS code
 * helpers. Several actions change meaning while candidates are showing: they handle candidates
 * instead of moving the cursor or stepping through settings. Most actions produce a Boolean result
 * that picks the feedback sound, and the global gesture sound setting gates every sound. onDestroy
 * releases the mapping.
 */
package net.evnotec.inputmethod.gesture

import androidx.annotation.RawRes
import com.evnotec.inputmethod.R
import kotlinx.coroutines.launch
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.ImeAnalytics
import net.evnotec.inputmethod.SmsCodeExtractor
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.getClipText
import net.evnotec.inputmethod.keyboard.KeyboardManager
import net.evnotec.inputmethod.keyboard.KeyboardType
import net.evnotec.inputmethod.keyboard.SelectedCandidateManager
import net.evnotec.inputmethod.output.FeedbackController
import net.evnotec.inputmethod.output.SpeechController
import net.evnotec.inputmethod.processor.InputProcessor
import net.evnotec.inputmethod.processor.TextCursorProcessor
import net.evnotec.inputmethod.processor.TextEditProcessor
import net.evnotec.inputmethod.showShortToast
import net.evnotec.inputmethod.speech.VoiceInputManager
import net.evnotec.inputmethod.traversal.GranularityIterator
import net.evnotec.inputmethod.utils.BuildVersionUtils
import net.evnotec.inputmethod.utils.EventState

/** 手势操作控制器：处理所有手势相关的逻辑 */
class GestureController(
  private val service: EvnotecIme,
  private val keyboardManager: KeyboardManager,
  private val inputProcessor: InputProcessor,
  private val textCursorProcessor: TextCursorProcessor,
  private val selectorController: EditSelectorController,
  private val voiceInputManager: VoiceInputManager,
  private val smsCodeExtractor : SmsCodeExtractor,
  private val speechController: SpeechController,
  private val feedbackController: FeedbackController,
  private val textEditProcessor: TextEditProcessor,
  private val imeAnalytics: ImeAnalytics
) {
  /**
   * Lives as long as the controller; onDestroy calls its onUnbind.
   */
  private val gestureShortcutMapping = GestureShortcutMapping(service)
  private val shortcutValueToDesc =  HashMap<String, String>()

  /** 手势操作 */
  fun onGesture(id: Int): Boolean {
    // The mapping returns a shortcut value string. It is matched against resource strings, so the
    // mapping and the resources must use identical values.
    val shortcutValue = gestureShortcutMapping.getActionKeyFromGestureId(id)
    // An unassigned gesture returns false without launching anything or logging analytics, so the
    // caller can treat the gesture as unhandled.
    if (shortcutValue == service.getString(R.string.shortcut_value_unassigned)) {
      return false
    }
    // The action runs asynchronously, so the true returned below only means a shortcut was
    // assigned, not that the action succeeded.
    service.imeScope.launch {
      performAction(shortcutValue)
    }
    // Analytics are logged right after the launch, whatever the action's outcome turns out to be.
    imeAnalytics.onGesture(gestureShortcutMapping.getGestureDescFromGestureId(id))
    imeAnalytics.onActionPerform(shortcutValue)
    return true
  }

  /** 执行手势对应的快捷操作 */
  suspend fun performAction(shortcut: String, playGesture: Boolean = true): Boolean {
    // Branches are checked in order and the first match wins; an unknown value sets result to
    // false. Callers pass playGesture = false to suppress the success sound, but failures still
    // play the complete sound.
    var playGestureSound = playGesture
    var result = true

    if (shortcut == service.getString(R.string.shortcut_value_previous_char_or_candidate)) {
      result = previousCharOrCandidate()
    } else if (shortcut == service.getString(R.string.shortcut_value_next_char_or_candidate)) {
      result = nextCharOrCandidate()
    } else if (shortcut == service.getString(R.string.shortcut_value_execute_edit_options)) {
      // Example: with candidates showing and selected position 2, executeEditOptions commits
      // candidate 2; on success double_tap plays instead of the gesture sound.
      if (executeEditOptions()) {
        playAuditory(R.raw.double_tap)
        EventState.setFlag(6)
        // The double_tap sound replaces the gesture sound, so playGestureSound is cleared to avoid
        // playing both.
        playGestureSound = false
      } else {
        result = false
      }
    } else if (shortcut == service.getString(R.string.shortcut_value_previous_edit_options)) {
      result = previousEditOptions()
    } else if (shortcut == service.getString(R.string.shortcut_value_next_edit_options)) {
      result = nextEditOptions()
    } else if (shortcut == service.getString(R.string.shortcut_value_voice_input)) {
      // Acts as a toggle. If listening, it stops; otherwise it starts only when the voice keyboard
      // is already current, and if not it just switches to it, so a second gesture is needed to
      // start listening.
      if (voiceInputManager.isListening()) {
        voiceInputManager.stopListening()
      } else {
        val keyboardType = keyboardManager.currentKeyboardType()
        if (keyboardType == KeyboardType.KEYBOARD_VOICE_INPUT) {
          voiceInputManager.startListening()
        } else {
          keyboardManager.switchKeyboard(KeyboardType.KEYBOARD_VOICE_INPUT)
        }
      }
    } else if (shortcut == service.getString(R.string.shortcut_value_previous_sentence)) {
      result = moveText(GranularityIterator.GRANULARITY_SENTENCE, false)
    } else if (shortcut == service.getString(R.string.shortcut_value_next_sentence)) {
      result = moveText(GranularityIterator.GRANULARITY_SENTENCE, true)
    } else if (shortcut == service.getString(R.string.shortcut_value_previous_paragraph)) {
      result = moveText(GranularityIterator.GRANULARITY_PARAGRAPH, false)
    } else if (shortcut == service.getString(R.string.shortcut_value_next_paragraph)) {
      result = moveText(GranularityIterator.GRANULARITY_PARAGRAPH, true)
    } else if (shortcut == service.getString(R.string.shortcut_value_back)) {
      val keyboardType = keyboardManager.currentKeyboardType()
      // On a basic keyboard back reports failure, so the complete sound plays; a null keyboard
      // type falls through to returnPreviousKeyboard.
      if (keyboardType?.isBasicKeyboard() == true) {
        result = false
      } else {
        result = keyboardManager.returnPreviousKeyboard()
      }
    } else if (shortcut == service.getString(R.string.shortcut_value_hide_ime)) {
      // On Android V and later the hide is posted to the main handler 100 ms later; on earlier
      // versions it happens at once.
      if (BuildVersionUtils.isAtLeastV()) {
        // 延时100毫秒后隐藏键盘
        service.mainHandler.postDelayed({ service.hideSelf() }, 100)
      } else {
        service.hideSelf()
      }
    // 发送或者评论按钮的手势操作
    } else if (shortcut == service.getString(R.string.shortcut_value_send_or_comment)) {
      // Clicks a node whose text matches GlobalVariables.sendWords; this result decides both the
      // hide and the toast below.
      result = service.performNodeClickByText(GlobalVariables.sendWords)
      if (BuildVersionUtils.isAtLeastV()) {
        try {
          Thread.sleep(150)
        } catch (ex: Exception) {
        }
      }
      // The hide is posted 200 ms later, and only when the click succeeded and hideImeAfterSend is
      // set.
      if (result && GlobalVariables.hideImeAfterSend) {
        // 发送后隐藏键盘
        service.mainHandler.postDelayed({
          service.requestHideSelf(0)
        }, 200)
      }
      // A failed click shows a toast through the main handler, and the false result also plays the
      // complete sound.
      if (!result) {
        // 未找到可发送的按钮
        service.mainHandler.post {
          showShortToast(
            service,
            "\u672a\u627e\u5230\u53ef\u53d1\u9001\u7684\u6309\u94ae"
          )
        }
      }
    } else if (shortcut == service.getString(R.string.shortcut_value_announce_text)) {
      // Returns true straight away, so neither the gesture sound nor the complete sound plays for
      // this action.
      selectorController.speakCurrentText()
      return true
    } else if (shortcut == service.getString(R.string.shortcut_value_delete)) {
      // Uses the service's inputProcessor, not the one passed to this constructor.
      result = service.inputProcessor.handleBackspaceKey()
    } else if (shortcut == service.getString(R.string.shortcut_value_beginning_of_field)) {
      result = selectorController.jumpCursorBeginning()
    } else if (shortcut == service.getString(R.string.shortcut_value_end_of_field)) {
      result = selectorController.jumpCursorEnd()
    } else if (shortcut == service.getString(R.string.shortcut_value_delete_forward)) {
      // true deletes forward and false deletes backward.
      result = textCursorProcessor.deleteSurroundingText(true)
    } else if (shortcut == service.getString(R.string.shortcut_value_delete_backward)) {
      result = textCursorProcessor.deleteSurroundingText(false)
    } else if (shortcut == service.getString(R.string.shortcut_value_optimized_expression)) {
      // The keyboard-switch branches leave result true, so the gesture sound plays whatever the
      // switch does.
      keyboardManager.switchKeyboard(KeyboardType.KEYBOARD_OPTIMIZED_EXPRESSION)
    } else if (shortcut == service.getString(R.string.shortcut_value_translation)) {
      keyboardManager.switchKeyboard(KeyboardType.KEYBOARD_TRANSLATION)
    } else if (shortcut == service.getString(R.string.shortcut_value_spelling_correction)) {
      keyboardManager.switchKeyboard(KeyboardType.KEYBOARD_SPELLING_CORRECTION)
    } else if (shortcut == service.getString(R.string.shortcut_value_undo_last_voice_input)) {
      result = voiceInputManager.undo()
    } else if (shortcut == service.getString(R.string.shortcut_value_resume_last_edit)) {
        result = textEditProcessor.undo()
    } else if (shortcut == service.getString(R.string.shortcut_value_character_count)) {
      result = selectorController.announceCharacters()
    } else if (shortcut == service.getString(R.string.shortcut_value_edit_hint_text)) {
        result = speakHintText()
    } else if (shortcut == service.getString(R.string.shortcut_value_commit_auth_code)) {
        result = smsCodeExtractor.extract()
    } else if (shortcut == service.getString(R.string.shortcut_value_clear_text)) {
        result = selectorController.clearText()
    } else if (shortcut == service.getString(R.string.selector_value_paste)) {
      // 粘贴
      result = paste()
    } else if (shortcut == service.getString(R.string.selector_value_paste_cloud)) {
      // 云粘贴
      result = pasteFromCloud()
    } else {
      // Unrecognized values count as failures.
      result = false
    }
    // A failed action always plays the complete sound, even when playGesture is false. A
    // successful one plays the gesture sound only while playGestureSound is still true.
    if (!result) {
      playAuditory(R.raw.complete)
    } else if (playGestureSound) {
      playAuditory(R.raw.gesture)
    }
    return result
  }

  /** 播放音效 */
  private fun playAuditory(@RawRes reId: Int) {
    // Both sound paths pass through here, so turning off gesture sound silences success and
    // failure sounds alike.
    if (!GlobalVariables.gestureSoundEnabled) {
      return
    }
    feedbackController.playAuditory(reId)
  }


  /** 移动光标 */
  private fun moveText(granularity: Int, forwards: Boolean): Boolean {
    // While candidates are showing, sentence and paragraph moves are refused and report false.
    if (inputProcessor.hasCandidates()) {
      return false
    }
    return selectorController.moveTextCursor(granularity, forwards)
  }

  /** 光标移动到前一个字符或前一个候选词 */
  private fun previousCharOrCandidate(): Boolean {
    // With candidates showing, the previous and next gestures step through candidates; otherwise
    // they move the text cursor one step.
    return if (inputProcessor.hasCandidates()) {
      keyboardManager.selectNextOrPreviousCandidate(false)
    } else selectorController.moveTextCursor(forward = false)
  }

  /** 光标移动到后一个字符或后一个候选词 */
  private fun nextCharOrCandidate(): Boolean {
    return if (inputProcessor.hasCandidates()) {
      keyboardManager.selectNextOrPreviousCandidate(true)
    } else selectorController.moveTextCursor(forward = true)
  }

  /** 编辑的选项 */
  private fun previousEditOptions(): Boolean {
    // With candidates showing, previous clears them and speaks a confirmation only if clearing
    // succeeded; otherwise it steps back through the selector settings.
    return if (inputProcessor.hasCandidates()) {
      val result = inputProcessor.clearCandidates()
      if (result) speechController.speak(service.getString(R.string.candidates_cleared))
      result
    } else selectorController.previousOrNextSetting(false)
  }

  /** 编辑的选项 */
  private fun nextEditOptions(): Boolean {
    return if (inputProcessor.hasCandidates()) {
      // With candidates showing, next calls switchSingleWord and always reports true.
      inputProcessor.switchSingleWord()
      true
    } else selectorController.previousOrNextSetting(true)
  }

  /** 执行编辑的选项 */
  private fun executeEditOptions(): Boolean {
    // A candidate is committed only when one is selected (position 0 or more); otherwise, even
    // with candidates showing, the current selector setting is run.
    return if (inputProcessor.hasCandidates() && (SelectedCandidateManager.selectedPosition >= 0)
    ) {
      inputProcessor.commitSelectedCandidate(
        SelectedCandidateManager.selectedPosition
      )
    } else {
      selectorController.actSelectorSetting()
    }
  }

  /** 编辑框中的提示文字 */
  private fun speakHintText(): Boolean {
    // A null or empty hint reports false, so the complete sound plays.
    val hintText = service.getHintText()
    if (hintText.isNullOrEmpty()) return false
    speechController.speak(hintText)
    return true
  }

  /**
   * 释放资源
   */
  fun onDestroy() {
    gestureShortcutMapping.onUnbind()
  }

  fun init() {
  }

  /** 粘贴功能 */
  private fun paste(): Boolean {
    // An empty clipboard still returns true after the toast, so the gesture sound plays rather
    // than the complete sound.
    val text = getClipText(service)
    if (text.isNullOrEmpty()) {
      service.mainHandler.post {
        showShortToast(service, service.getString(R.string.paste_empty))
      }
      // 剪贴板为空时提示后直接返回
      return true
    }
    // A non-empty clipboard is pasted through the selector's PASTE setting, and the code sets the
    // same EventState flag as a successful executeEditOptions.
    selectorController.actSelectorSetting(EditSelectorController.SelectorSetting.PASTE)
    EventState.setFlag(6)
    return true
  }

  /** 云粘贴功能 */
  private fun pasteFromCloud(): Boolean {
    // Always reports success; the outcome of the cloud paste is not checked here.
    selectorController.actSelectorSetting(EditSelectorController.SelectorSetting.PASTE_CLOUD)
    return true
  }
}

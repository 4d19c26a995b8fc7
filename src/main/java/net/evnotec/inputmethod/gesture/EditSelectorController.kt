/*
 * Runs a cyclic menu of edit actions for the input method, along with cursor movement and
 * selection handling. Callers step through the menu with previousOrNextSetting and run the chosen
 * entry with actSelectorSetting. getFilteredSettings rebuilds the menu each time from the field's
 * extracted text, the clipboard and the selecting-mode flag, then filters and sorts it by
 * preferences that a local broadcast can reload. isSelectingMode, isSelectionBackword,
 * currentSetting and cachedSetting are shared across the selection, jump and move methods.
 * onStartInput must run before edits are tracked, and onFinishInput and onDestroy undo its
 * listener and the broadcast registration.
 */
package net.evnotec.inputmethod.gesture

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.evnotec.inputmethod.R

import dagger.hilt.android.EntryPointAccessors

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.di.RepositoryEntryPoints
import net.evnotec.inputmethod.edit.UndoLog
import net.evnotec.inputmethod.getClipText
import net.evnotec.inputmethod.isScreenReaderEnabled
import net.evnotec.inputmethod.isTouchExplorationEnabled
import net.evnotec.inputmethod.network.repository.CrossDeviceCopyRepository
import net.evnotec.inputmethod.output.EmojiToText
import net.evnotec.inputmethod.output.SpeechController
import net.evnotec.inputmethod.processor.KeyProcessor
import net.evnotec.inputmethod.processor.TextCursorProcessor
import net.evnotec.inputmethod.speech.VoiceInputManager
import net.evnotec.inputmethod.traversal.GranularityIterator
import net.evnotec.inputmethod.traversal.GranularityTraversal
import net.evnotec.inputmethod.ui.settings.parseOrder
import net.evnotec.inputmethod.utils.CrossPlatformTextUtils
import net.evnotec.inputmethod.utils.EventState
import net.evnotec.inputmethod.utils.LogUtils
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import net.evnotec.inputmethod.showShortToast

/**
 * 编辑选者控制器，负责管理选者状态并执行选者动作。
 */
class EditSelectorController(
    private val service: EvnotecIme, private val voiceInputManager: VoiceInputManager,
    private val speechController: SpeechController
) {

    /**
     * Each entry's prefValueResId string is both the key checked against the enabled-preference
     * set and the action key passed to service.performAction. descResId is what gets spoken.
     * defaultOrder is the sort key used when the stored order has no entry. The -1 values belong
     * to COPY, CUT and CANCEL, which appear only in the selecting-mode list, and that list is
     * never sorted.
     */
    enum class SelectorSetting(
        val prefValueResId: Int,
        val descResId: Int,
        val defaultOrder: Int // 默认顺序值（用于未设置顺序的选者）
    ) {
        DEFAULT(R.string.selector_value_default, R.string.selector_default, 0),
        SELECT_ALL(R.string.selector_value_select_all, R.string.selector_select_all, 1),
        SELECT_TEXT(R.string.selector_value_select_text, R.string.selector_select_text, 2),
        CLEAR_TEXT(R.string.selector_value_clear_text, R.string.selector_clear_text, 3),
        COPY(R.string.selector_value_copy, R.string.selector_copy, -1),
        CUT(R.string.selector_value_cut, R.string.selector_cut, -1),
        PASTE(R.string.selector_value_paste, R.string.selector_paste, 6),
        HIDE_IME(R.string.selector_value_hide_ime, R.string.shortcut_hide_ime, 7),
        VOICE_INPUT(R.string.selector_value_speech_recognize, R.string.shortcut_voice_input, 8),
        SEND_MSG(R.string.selector_value_send_msg, R.string.shortcut_send_or_comment, 9),
        CHARACTERS_STATS(
            R.string.selector_value_characters_stats, R.string.shortcut_character_count, 10
        ),
        PASTE_CLOUD(R.string.selector_value_paste_cloud, R.string.selector_paste_cloud, 11),
        CANCEL(R.string.selector_value_cancel, R.string.exit_selecting, -1)
    }

    /**
     * Holds the setting that was current when the selecting-mode list was first built.
     * getFilteredSettings restores it on its first call outside selecting mode, and the reset
     * paths clear it so a stale value is not restored later.
     */
    private var cachedSetting: SelectorSetting? = null
    var isSelectingMode = false
    /**
     * Becomes true when the last successful setSelection had from > to, meaning the active end
     * sits before the anchor. The jump and move methods read it to decide which end of a range is
     * the anchor.
     */
    private var isSelectionBackword = false

    private var currentSetting: SelectorSetting = SelectorSetting.DEFAULT

    private val granularityTraversal = GranularityTraversal()

    /**
     * Registered in onStartInput. Any edit leaves selecting mode and re-selects the first
     * available setting, passing the new text so the field is not queried again.
     */
    private val editTextChangedListener = object : TextCursorProcessor.EditTextChangedListener {
        override fun onEditTextChanged(
            addedText: CharSequence,
            removedText: CharSequence,
            editLogs: List<UndoLog>,
            text: ExtractedText?
        ) {
            // 文本变化时退出选择模式
            if (isSelectingMode) {
                isSelectingMode = false
                // Clearing the flag before getFilteredSettings makes it build the normal list
                // rather than the COPY/CUT/CANCEL list.
                performEditAction(android.R.id.stopSelectingText)
            }
            // 语音输入时保持当前选者
            if (currentSetting == SelectorSetting.VOICE_INPUT) {
                // Keeps VOICE_INPUT current, so the next activation reaches the branch in
                // actSelectorSetting that stops listening.
                return
            }
            val settings = getFilteredSettings(text)
            currentSetting =
                if (settings.isNotEmpty()) settings[0] else SelectorSetting.DEFAULT
            cachedSetting = null
        }
    }

    // 延时触发光标更新
    private val editHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Message 1 is the only one handled. It is sent with a 500 ms delay after paste, cut and
        // cloud paste, and removeCursorUpdate and hasCursorUpdateCallbacks cancel or query it.
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                updateCursorRunnable.run()
            }
        }
    }

    // 通知服务刷新光标信息
    private val updateCursorRunnable = Runnable {
        // Passes zeros instead of real selection offsets. The service decides how to refresh from
        // this call.
        service.onUpdateSelection(0, 0, 0, 0, 0, 0)
    }

    /**
     * Stores the enabled menu entries as their preference value strings, not as enum constants.
     */
    private val selectedSettings = HashSet<String>()
    /**
     * Maps a preference value string to its sort rank, as produced by parseOrder.
     */
    private val orderedSettings = HashMap<String, Int>()

    private var refreshReceiver: EditSettingsRefreshReceiver? = null

    /**
     * Settings are loaded before the receiver is registered, so the first menu is built from
     * stored preferences. The registration stays active until onDestroy.
     */
    init {
        loadSettings()
        // 注册广播接收器
        val filter = IntentFilter("net.evnotec.inputmethod.action_REFRESH_EDIT_SETTINGS")
        refreshReceiver = EditSettingsRefreshReceiver()
        LocalBroadcastManager.getInstance(service).registerReceiver(refreshReceiver!!, filter)
    }

    /**
     * Resolves the repository through the Hilt entry point on every access; the result is not
     * cached in this class.
     */
    val repository: CrossDeviceCopyRepository
        get() = EntryPointAccessors.fromApplication(
            service,
            RepositoryEntryPoints::class.java
        ).crossDeviceCopyRepository()

    inner class EditSettingsRefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // 重新加载设置
            loadSettings()
        }
    }

    /**
     * Both collections are cleared first, so a reload replaces the previous settings rather than
     * merging with them. When a preference is missing, the resource default arrays are used, and
     * the elvis fallbacks cover a null return as well.
     */
    fun loadSettings() {
        selectedSettings.clear()
        orderedSettings.clear()

        val sharedPreferences = SharedPreferencesUtils.getSharedPreferences(service)
        val default =
            service.resources.getStringArray(R.array.pref_selected_edit_selectors_default).toHashSet()
        val selected = sharedPreferences.getStringSet(
            service.getString(R.string.pref_selected_edit_selectors_key), default
        )
        // 加载已选中的设置
        selectedSettings.addAll(selected ?: default)

        // 加载设置顺序
        val defaultOrder =
            service.resources.getStringArray(R.array.pref_edit_settings_order_default).toHashSet()
        val orderList = sharedPreferences.getStringSet(
            service.getString(R.string.pref_edit_selector_order_key), defaultOrder
        )
        val settings = parseOrder(orderList ?: defaultOrder)
        orderedSettings.putAll(settings)
    }

    /**
     *@param next 往后选择一个选者
     *@return true 处理了手势返回， false 没有处理事件
     */
    fun previousOrNextSetting(next: Boolean): Boolean {
        // Moves through the list with wraparound and speaks the new entry. Example: with [DEFAULT,
        // SELECT_ALL, PASTE] and PASTE current, next gives DEFAULT. If the current setting is not
        // in the list (index -1), next picks the first entry and previous picks the last. An empty
        // list returns false so the gesture is not consumed.
        val settings = getFilteredSettings()
        if (settings.isEmpty()) return false // 空设置不拦截
        val index = settings.indexOf(currentSetting)
        val newSetting: SelectorSetting = if (index < 0) {
            settings[if (next) 0 else settings.size - 1]
        } else if (next) {
            settings[if (index < settings.size - 1) index + 1 else 0] // 循环
        } else {
            settings[if (index != 0) index - 1 else settings.size - 1] // 循环
        }
        currentSetting = newSetting
        speechController.speak(service.getString(newSetting.descResId))
        return true
    }

    /**
     * Passing text avoids querying the field again. A null result from both the argument and the
     * service yields no COPY/CUT in selecting mode and no text-dependent entries otherwise.
     */
    fun getFilteredSettings(text: ExtractedText? = null): List<SelectorSetting> {
        val availableSettings: MutableList<SelectorSetting>
        val extractedText = text ?: service.getExtractedText()
        if (isSelectingMode) { // 文本选取模式
            if (cachedSetting == null) {
                // Saved only on the first call in selecting mode, so repeated calls do not
                // overwrite the menu position that was current before selecting began.
                cachedSetting = currentSetting
            }
            // If extractedText is null, both sides of the comparison below are null and equal, so
            // only CANCEL is offered. This list is not filtered by preferences.
            availableSettings = mutableListOf()
            // 选中的文本
            if (extractedText?.selectionStart != extractedText?.selectionEnd) {
                availableSettings.add(SelectorSetting.COPY)
                availableSettings.add(SelectorSetting.CUT)
            }
            availableSettings.add(SelectorSetting.CANCEL)
        } else {
            // Returns to the menu position from before selecting mode, then clears the cache so it
            // is restored only once.
            cachedSetting?.let {
                currentSetting = it
                cachedSetting = null
            }
            LogUtils.d("=====", "2221")
            // A null extracted text or null text counts as empty, which leaves out DEFAULT,
            // SELECT_ALL, SELECT_TEXT, CLEAR_TEXT, SEND_MSG and CHARACTERS_STATS.
            val hasText = extractedText?.text?.isNotEmpty() == true
            LogUtils.d("=====", "2222")
            val candidates = mutableListOf<SelectorSetting>()
            // 根据条件添加候选菜单项
            if (hasText) {
                candidates.add(SelectorSetting.DEFAULT)
                candidates.add(SelectorSetting.SELECT_ALL)
                candidates.add(SelectorSetting.SELECT_TEXT)
                candidates.add(SelectorSetting.CLEAR_TEXT)
            }

            // PASTE is offered only when the clipboard text is non-null and non-empty.
            if (service.getClipText()?.isNotEmpty() == true) {
                candidates.add(SelectorSetting.PASTE)
            }
            candidates.add(SelectorSetting.PASTE_CLOUD)
            candidates.add(SelectorSetting.VOICE_INPUT)

            if (hasText) {
                candidates.add(SelectorSetting.SEND_MSG)
                candidates.add(SelectorSetting.CHARACTERS_STATS)
            }
            candidates.add(SelectorSetting.HIDE_IME)
            LogUtils.d("=====", "2223")

            // 过滤并排序
            val resultList = mutableListOf<SelectorSetting>()
            // An entry survives only if its preference value string is in selectedSettings, so a
            // disabled entry never appears even when its conditions hold.
            candidates.filterTo(resultList) { setting ->
                selectedSettings.contains(service.getString(setting.prefValueResId))
            }

            if (resultList.size > 1) {// 按设置顺序排序后使用，用户没有设置的按默认顺序
                // sortBy is stable, so entries with equal keys keep their candidate order.
                // Example: SELECT_ALL stored at rank 5, PASTE unstored (falls back to 6) and
                // DEFAULT stored at 7 sort as SELECT_ALL, PASTE, DEFAULT.
                resultList.sortBy {
                    orderedSettings[service.getString(it.prefValueResId)] ?: it.defaultOrder
                }
            }
            availableSettings = mutableListOf()
            availableSettings.addAll(resultList)
        }
        return availableSettings
    }

    /**
     *@param setting 当前光标
     *@return true 处理了手势返回， false 没有处理事件
     */
    fun actSelectorSetting(setting: SelectorSetting = currentSetting): Boolean {
        // result starts as true. Because of that, CHARACTERS_STATS, HIDE_IME, SEND_MSG,
        // VOICE_INPUT and PASTE_CLOUD report true whatever happens, and SELECT_TEXT while already
        // selecting returns true without doing anything.
        var result = true
        when (setting) {
            // Moves a collapsed cursor to the opposite end of the field. It returns false in
            // selecting mode or when there is a range.
            SelectorSetting.DEFAULT -> result = jumpCursorToStartOrEnd()

            SelectorSetting.PASTE -> {
                result = performEditAction(android.R.id.paste)
                // 粘贴后退出选择并重置选者
                if (result) {
                    // reset leaves selecting mode and picks the first entry of the refreshed list.
                    reset()
                    // 每次执行编辑操作后，更新编辑区域内容缓存
                    editHandler.sendEmptyMessageDelayed(1, 500L)
                }
            }

            SelectorSetting.COPY -> {
                // The selected text is read before copying so it can be included in the spoken
                // confirmation.
                val selected = service.currentInputConnection?.getSelectedText(0)
                // 无选中内容时直接返回 false
                if (selected.isNullOrEmpty()) {
                    result = false // 终止流程
                } else {
                    result = performEditAction(android.R.id.copy)
                }
                // 复制成功后提示
                if (result) {
                    EventState.setFlag(1)
                    reset()
                    speechController.speak(
                        service.getString(
                            R.string.template_copied,
                            EmojiToText.explainEmojisPreserveSpans(selected)
                        )
                    )
                }
            }

            // The text is read before the cut because afterwards it is no longer in the field.
            SelectorSetting.CUT -> {
                val selected = service.currentInputConnection?.getSelectedText(0)
                if (selected.isNullOrEmpty()) {
                    result = false
                } else {
                    result = performEditAction(android.R.id.cut)
                }

                if (result) {
                    EventState.setFlag(1)
                    speechController.speak(
                        service.getString(
                            R.string.template_cut, EmojiToText.explainEmojisPreserveSpans(selected)
                        )
                    )
                    // Unlike COPY, this branch does not call reset. It leaves selecting mode and
                    // sets DEFAULT directly, without consulting the filtered list.
                    isSelectingMode = false
                    performEditAction(android.R.id.stopSelectingText)
                    currentSetting = SelectorSetting.DEFAULT
                    cachedSetting = null
                    // 剪切完，更新编辑区域内容缓存
                    editHandler.sendEmptyMessageDelayed(1, 500L)
                }
            }

            // performEditAction turns on selecting mode for selectAll before the selection is set.
            SelectorSetting.SELECT_ALL -> result = performEditAction(android.R.id.selectAll)
            SelectorSetting.SELECT_TEXT -> {
                if (!isSelectingMode) {
                    // Reaching performEditAction with startSelectingText also sets isSelectingMode
                    // to true.
                    result = performEditAction(android.R.id.startSelectingText)
                    if (result) {
                        speechController.speak(service.getString(R.string.hint_start_selecting))
                    }
                }
            }

            SelectorSetting.CLEAR_TEXT -> result = clearText()
            SelectorSetting.CANCEL -> result = reset()
            SelectorSetting.CHARACTERS_STATS,
            SelectorSetting.HIDE_IME,
            SelectorSetting.SEND_MSG -> {
                // These three are forwarded by their preference value string, which
                // service.performAction interprets.
                val actionKey = service.getString(setting.prefValueResId)
                service.performAction(actionKey)
            }

            SelectorSetting.VOICE_INPUT -> {
                if (voiceInputManager.isListening()) {
                    // 语音输入中，停止录音
                    voiceInputManager.stopListening()
                } else {
                    // 开始语音输入
                    GlobalVariables.voiceInputTimeout = GlobalVariables.waitMillisAfterVoiceInput
                    // The timeout is set from the configured wait before listening starts.
                    voiceInputManager.startListening()
                }
            }

            SelectorSetting.PASTE_CLOUD -> {
                // Runs asynchronously, so its success or failure is reported by toasts rather than
                // by result.
                pasteFromCloud()
            }
        }
        // The action's spoken description and the result are logged for every setting.
        LogUtils.v(
            "SelectorController",
            "act " + service.getString(setting.descResId) + ",result " + result
        )
        return result
    }

    /**
     * 对当前的输入框执行给定的编辑操作
     * @param actionId 要执行的编辑操作，可以为全选、剪切、复制、粘贴等系统操作
     * @return 如果操作执行成功则返回 true，否则返回 false
     */
    fun performEditAction(actionId: Int): Boolean {
        // For selectAll and startSelectingText, selecting mode is switched on before the action
        // runs, whatever the action returns. A missing InputConnection returns false before any
        // state changes.
        val ic = service.currentInputConnection ?: return false
        var result = false
        if (actionId == android.R.id.selectAll || actionId == android.R.id.startSelectingText) {
            isSelectingMode = true
            isSelectionBackword = false
        }

        // paste commits the clipboard text directly with the cursor after it, and selectAll sets
        // the selection by hand. Every other id, including copy, cut, startSelectingText and
        // stopSelectingText, goes to performContextMenuAction.
        when (actionId) {
            android.R.id.paste -> result = ic.commitText(service.getClipText(), 1)
            android.R.id.selectAll -> {
                // 通过设置选区实现全选
                val extractedText = service.getExtractedText(ic)
                val text = extractedText?.text
                if (text != null && text.isNotEmpty()) {
                    // This goes through setSelection(0, length), which also sets
                    // isSelectionBackword to false. An empty or null text leaves result false.
                    result = setSelection(ic, 0, text.length)
                }
            }

            else -> result = ic.performContextMenuAction(actionId)
        }

        // 语音提示“全选”
        if (actionId == android.R.id.selectAll && result) {
            // The announcement is spoken when a screen reader is on, sent as a hover event when
            // only touch exploration is on, and not made at all otherwise.
            val msg = service.getString(R.string.field_selected_all)
            if (isScreenReaderEnabled()) speechController.speak(msg)
            else if (service.isTouchExplorationEnabled())
                KeyProcessor.sendHoverEvent(service.keyboardView, msg)

            EventState.setFlag(1)
        }

        return result
    }

    /**
     * Returns true immediately when not selecting. Otherwise it collapses the selection to its
     * end, leaves selecting mode and sends stopSelectingText. Example: a selection of 3..7 leaves
     * the cursor at 7.
     */
    fun cancelSelect(): Boolean {
        if (!isSelectingMode) {
            return true
        }
        val ic = service.currentInputConnection
        if (ic == null) {
            return false
        } else {
            val extractedText =
                ic.getExtractedText(ExtractedTextRequest(), 0) ?: return false

            val start = extractedText.selectionStart
            val end = extractedText.selectionEnd
            if (start < 0 || end < 0) {
                return false
            }

            // The cancel prompt is spoken only when nothing was actually selected, and only if
            // speech of content is enabled.
            if (start == end && GlobalVariables.shouldSpeechContent()) {
                speechController.speak(service.getString(R.string.cancel_select))
            }
            setSelection(ic, extractedText.selectionEnd, extractedText.selectionEnd)
            isSelectingMode = false
            performEditAction(android.R.id.stopSelectingText)
            return true
        }
    }

    /**
     * 清空当前输入框的文本内容
     * @return 如果操作执行成功则返回 true，否则返回 false
     */
    fun clearText(): Boolean {
        // The clearing is done by the service. A successful clear announces itself and resets the
        // menu.
        val isDeleted = service.clearText()
        if (isDeleted) {
            EventState.setFlag(1)
            speechController.speak(service.getString(R.string.text_cleared))
            // 清空后退出选择并重置选者
            reset()
        }
        return isDeleted
    }

    /** 从云粘贴 */
    fun pasteFromCloud() {
        // Takes the first emission from the cross-device paste flow. A null result or a non-zero
        // code shows the server message, or a generic toast when none is given. All UI work is
        // posted to mainHandler.
        service.imeScope.launch {
            val result = repository.pasteCrossDevice().firstOrNull()
            if (result == null || result.code != 0) {
                service.mainHandler.post {
                    service.showShortToast(result?.msg ?: "出错了")
                }
                return@launch
            }
            val res = result.data
            // Null or empty data skips processing and falls through to the nothing-to-paste toast.
            // An exception during processing aborts with the generic toast.
            val data = if (res.isNullOrEmpty()) res else try {
                CrossPlatformTextUtils.processDownloadText(res)
            } catch (e: Exception) {
                // A processing failure is logged and aborts with a generic toast.
                LogUtils.d("SelectorController", "processDownloadText failed: $e")
                service.mainHandler.post {
                    service.showShortToast("出错了")
                }
                return@launch
            }
            // 在主线程提交文本
            service.mainHandler.post {
                if (data.isNullOrEmpty()) service.showShortToast("没有可粘贴的内容")
                else {
                    // A successful commit resets the menu and schedules the delayed cursor
                    // refresh. A failed commit only shows a toast.
                    if (service.commitText(data, false)) {
                        reset()
                        editHandler.sendEmptyMessageDelayed(1, 500L)
                    } else {
                        service.showShortToast("云粘贴无法完成,内容可能过长")
                    }
                }
            }
        }
    }

    /** 字符统计 */
    fun announceCharacters(): Boolean {
        // Builds the total character count followed by cursor or selection information. Example:
        // in "abcde" with the cursor at 2, it reports 5 characters, then the symbols for "b" and
        // "c" and position 2. Returns false only when the field cannot be read.
        val extractedText = service.getExtractedText() ?: return false
        val text = extractedText.text
        val builder = SpannableStringBuilder()
        val selectStart = extractedText.selectionStart
        val selectEnd = extractedText.selectionEnd

        if (text == null || text.isEmpty()) {
            builder.append(service.getString(R.string.template_total_characters, "", 0))
        } else {
            builder.append(service.getString(R.string.template_total_characters, "", text.length))
                .append(",")
            if (selectEnd == selectStart) {  // 无选中内容，显示光标位置信息
                // A cursor outside 0..length adds nothing after the comma.
                if (selectEnd in 0..text.length) {
                    if (selectEnd == 0) {  // 输入框开头
                        builder.append(service.getString(R.string.beginning_of_field))
                    } else {
                        if (selectEnd == text.length) {// 输入框结尾
                            builder.append(service.getString(R.string.end_of_field))
                        } else {
                            // With start equal to end, these subsequences are the single
                            // characters just before and just after the cursor.
                            val before = service.searchSymbolValue(
                                text.subSequence(selectStart - 1, selectEnd)
                            )
                            val after = service.searchSymbolValue(
                                text.subSequence(selectStart, selectEnd + 1)
                            )
                            builder.append(
                                service.getString(
                                    R.string.template_cursor_position, before, after, selectEnd
                                )
                            )
                        }
                    }
                }
            } else {  // 有选中内容

                val tmpLen = selectEnd - selectStart  // 正为向右选，负为向左选
                // Example: in a 5-character text, a selection of 0..5 or 5..0 has abs(tmpLen) 5
                // and is reported as all selected.
                if (abs(tmpLen) >= text.length) {  // 全选触发
                    builder.append(service.getString(R.string.field_selected_all))
                } else {
                    // Example: a selection of 1..3 in "abcde" reports 2 characters, then the
                    // position around selectEnd 3, between "c" and "d".
                    builder.append("已选取" + abs(tmpLen) + "个字符").append(",")
                    if (selectEnd <= 0) {  //  选到输入框首
                        builder.append(service.getString(R.string.beginning_of_field))
                    } else if (selectEnd >= text.length) {  //  选到输入框尾
                        builder.append(service.getString(R.string.end_of_field))
                    } else {
                        val before = service.searchSymbolValue(
                            text.subSequence(selectEnd - 1, selectEnd)
                        )
                        val after = service.searchSymbolValue(
                            text.subSequence(selectEnd, selectEnd + 1)
                        )
                        builder.append(
                            service.getString(
                                R.string.template_cursor_position, before, after, selectEnd
                            )
                        )
                    }
                }
            }
        }
        // Output follows the same route as the select-all announcement: speech first, then a hover
        // event, otherwise nothing.
        if (isScreenReaderEnabled()) speechController.speak(builder)
        else if (service.isTouchExplorationEnabled()) {
            KeyProcessor.sendHoverEvent(service.keyboardView, builder)
        }

        return true
    }

    /**
    朗读当前输入框内容，有选中文本时朗读选中部分并追加已选中提示。
     */
    fun speakCurrentText() {
        // An empty or unreadable field announces the empty-content string. A collapsed cursor
        // reads the whole text, and a range reads only the selected part followed by the selected
        // marker.
        val extractedText = service.getExtractedText()
        var seg = extractedText?.text

        if (seg == null || seg.isEmpty()) {
            seg = service.getString(R.string.empty_content)
        } else { // seg 非空
            val startTemp = extractedText!!.selectionStart
            val endTemp = extractedText.selectionEnd
            // min and max handle reversed offsets. Example: start 5 and end 2 read subSequence(2,
            // 5).
            val min = min(startTemp, endTemp)
            val max = max(startTemp, endTemp)
            if (min != max) {
                seg = seg.subSequence(min, max)
                seg =
                    seg.toString() + "," + service.getString(R.string.field_selected)
            }
        }
        val announcement = EmojiToText.explainEmojisPreserveSpans(seg)
        if (isScreenReaderEnabled()) speechController.speak(announcement)
        else if (service.isTouchExplorationEnabled())
            KeyProcessor.sendHoverEvent(service.keyboardView, announcement)
    }

    /** 当前状态非选择文本时点击跳到首尾端 */
    fun jumpCursorToStartOrEnd(): Boolean {
        // Works only with a collapsed cursor outside selecting mode. A cursor at the end jumps to
        // 0, and a cursor anywhere else jumps to the end. Example: in "hello", cursor 5 goes to 0
        // and cursor 2 goes to 5.
        if (isSelectingMode) return false
        val ic = service.currentInputConnection ?: return false
        val extractedText =
            ic.getExtractedText(ExtractedTextRequest(), 0) ?: return false
        val start = extractedText.selectionStart
        val end = extractedText.selectionEnd
        if (end < 0 || start < 0 || start != end) {
            return false
        }
        val text = extractedText.text ?: return false
        EventState.setFlag(1)
        if (end == text.length) {
            setSelection(ic, 0, 0)
            speechController.speak(service.getString(R.string.beginning_of_field))
        } else {
            setSelection(ic, text.length, text.length)
            speechController.speak(service.getString(R.string.end_of_field))
        }
        return true
    }

    /**
     * With a collapsed cursor outside selecting mode, this moves to 0. Otherwise it extends the
     * selection to 0, keeping the anchor. Being already at 0 announces the start and returns
     * false.
     */
    fun jumpCursorBeginning(): Boolean {
        val ic = service.currentInputConnection ?: return false
        val extractedText =
            ic.getExtractedText(ExtractedTextRequest(), 0) ?: return false

        val start = extractedText.selectionStart
        val end = extractedText.selectionEnd
        if (start == end && !isSelectingMode) {
            if (start <= 0) {
                // 语音提示“输入框开头”
                if (GlobalVariables.shouldSpeechContent()) {
                    speechController.speak(service.getString(R.string.beginning_of_field))
                }
                return false
            }
            EventState.setFlag(1)
            setSelection(ic, 0, 0)
            if (GlobalVariables.shouldSpeechContent()) {
                speechController.speak(service.getString(R.string.beginning_of_field))
            }
        } else {
            if (start == end && start == 0) {
                // 语音提示“输入框开头”
                if (GlobalVariables.shouldSpeechContent()) {
                    speechController.speak(service.getString(R.string.beginning_of_field))
                }
                return false
            }
            // The anchor is end when the active end is before it, and start otherwise. Example: a
            // forward selection 3..7 calls setSelection(3, 0), giving 0..3 marked as backward.
            if (start < end && isSelectionBackword) {
                setSelection(ic, end, 0)
            } else {
                setSelection(ic, start, 0)
            }
        }
        return true
    }

    /**
     * Mirrors jumpCursorBeginning toward text.length. Example: a backward selection 3..7 in a
     * 10-character text calls setSelection(7, 10), giving 7..10 marked as forward.
     */
    fun jumpCursorEnd(): Boolean {
        val ic = service.currentInputConnection ?: return false
        val extractedText =
            ic.getExtractedText(ExtractedTextRequest(), 0) ?: return false
        val text = extractedText.text ?: return false

        val start = extractedText.selectionStart
        val end = extractedText.selectionEnd
        if (start == end && !isSelectingMode) {
            if (start >= text.length) {
                if (GlobalVariables.shouldSpeechContent()) {
                    speechController.speak(service.getString(R.string.end_of_field))
                }
                return false
            }
            EventState.setFlag(1)
            setSelection(ic, text.length, text.length)
            if (GlobalVariables.shouldSpeechContent()) {
                speechController.speak(service.getString(R.string.end_of_field))
            }
        } else {
            if (start == end && start == text.length) {
                if (GlobalVariables.shouldSpeechContent()) {
                    speechController.speak(service.getString(R.string.end_of_field))
                }
                return false
            }
            if (start < end && isSelectionBackword) {
                setSelection(ic, end, text.length)
            } else {
                setSelection(ic, start, text.length)
            }
        }
        return true
    }

    /**
     * 移动文本光标
     * @param granularity 颗粒度
     * @param forward 是否向文本末尾移动
     * @return true消费事件
     */
    fun moveTextCursor(granularity: Int = GranularityIterator.GRANULARITY_CHARACTER, forward: Boolean): Boolean {
        // Moves the active end by one unit of the given granularity. In selecting mode the anchor
        // is kept; otherwise the cursor moves as a collapsed caret. Speech is used only at the
        // field edges.
        val ic = service.currentInputConnection ?: return false
        val extractedText = service.getExtractedText(ic)
        // Without extracted text, a plain arrow key is sent instead and the event is treated as
        // consumed.
        if (extractedText == null) {
            // forward means moving toward the end of the text throughout this method.
            moveCursorDirection(ic, if (forward) KeyEvent.KEYCODE_DPAD_RIGHT else KeyEvent.KEYCODE_DPAD_LEFT, isSelectingMode)
            return true
        }
        var selectionStart = extractedText.selectionStart
        var selectionEnd = extractedText.selectionEnd

        // After this, selectionStart is the active end and selectionEnd is the anchor. Example: a
        // forward selection 2..5 becomes active 5, anchor 2, while a backward selection 2..5 in
        // selecting mode stays active 2, anchor 5.
        if (!isSelectingMode || selectionStart >= selectionEnd || !isSelectionBackword) {
            val tmp = selectionStart //让selectionStart记录光标活动端，selectionEnd记录锚点
            selectionStart = selectionEnd
            selectionEnd = tmp
        }
        val text = extractedText.text ?: return false

        // Negative offsets mean the position is unknown. A non-empty text then puts the cursor at
        // the end (forward) or at 0.
        if (selectionStart < 0 || selectionEnd < 0) {
            if (text.isNotEmpty()) {  // 光标位置无效时，将光标移至文本尾部或首部
                val index = if (forward) {
                    text.length   //  文本尾部
                } else {
                    0 //  文本首部
                }
                return setSelection(ic, index, index)
            }
            return false
        }
        val builder = SpannableStringBuilder()
        // The traversal starts from the active end. A non-null range holds two positions, read as
        // range[0] and range[1].
        val range = granularityTraversal.traverseAtGranularity(
            text, granularity, selectionStart, forward
        )
        val start = range?.get(0)
        val end = range?.get(1)
        LogUtils.v("SelectorController", "$start -> $end")
        // 处理首尾
        if (range != null && granularity != GranularityIterator.GRANULARITY_CHARACTER) {
            // For coarser granularities, the range end moves one character further unless it is
            // already at the text end. Example: [4, 8] in a 20-character text becomes [4, 9].
            range[1] = if (range[1] < text.length) (range[1] + 1) else range[1]
        }
        var offset: Int
        // With no range, offset is the distance to the field edge. Example: length 10, active 6,
        // anchor 3, moving forward gives 10 - 6 = 4. Coarser granularities measure from the active
        // end to the range edge, and character granularity uses the range width.
        if (range == null) {
            offset = if (!forward) {
                min(
                    selectionStart, selectionEnd
                ) - 0
            } else {
                text.length - max(selectionEnd, selectionStart)
            }
        } else {
            if (granularity != GranularityIterator.GRANULARITY_CHARACTER) {
                offset = if (forward) {
                    abs(range[1] - selectionStart)
                } else {
                    abs(range[0] - selectionStart)
                }
            } else {
                offset = range[1] - range[0]
            }
        }

        var newCursorPosition = 0
        // In selecting mode the anchor stays fixed and the active end moves by offset. Example: a
        // collapsed cursor at 4 moving forward with offset 1 calls setSelection(4, 5).
        if (isSelectingMode) {
            if (selectionEnd == selectionStart) {

                if (forward) {
                    if (selectionStart >= text.length) {
                        return false
                    }
                    newCursorPosition = selectionStart + offset
                    setSelection(ic, selectionEnd, newCursorPosition)
                } else {
                    if (selectionEnd <= 0) {
                        return false
                    }
                    newCursorPosition = selectionStart - offset
                    setSelection(ic, selectionStart, newCursorPosition)
                }
            } else if (selectionEnd < selectionStart) {
                if (forward) {
                    if (selectionStart >= text.length) {
                        return false
                    }
                    newCursorPosition = selectionStart + offset
                    setSelection(ic, selectionEnd, newCursorPosition)
                } else {
                    newCursorPosition = selectionStart - offset
                    setSelection(ic, selectionEnd, newCursorPosition)
                }
            } else if (forward) {
                newCursorPosition = selectionStart + offset
                setSelection(ic, selectionEnd, newCursorPosition)
            } else {
                if (selectionStart <= 0) {
                    return false
                }
                newCursorPosition = selectionStart - offset
                setSelection(ic, selectionEnd, newCursorPosition)
            }
        } else if (selectionEnd <= 0 && !forward) {
            // 已经在首部了，不要移动光标了
            if (text.isEmpty()) builder.append(service.getString(R.string.beginning_of_field))
            else {
                // The cursor does not move here. A non-empty field announces its total character
                // count, and an empty field announces its start.
                builder.append(service.getString(R.string.template_total_characters, "", text.length))
            }
        } else if (selectionStart >= text.length && forward) {
            //已经在尾部了，不要移动光标了
            if (granularity == GranularityIterator.GRANULARITY_SENTENCE) builder.append(
                service.getString(
                    R.string.template_total_characters, "", text.length
                )
            )
            else if (text.isEmpty()) builder.append(service.getString(R.string.end_of_field))
            else builder.append(
                service.getString(
                    R.string.template_total_characters,
                    EmojiToText.explainEmojisPreserveSpans(text),
                    text.length
                )
            )
        } else {
            // Outside selecting mode, the range edge is used when there is one, and the offset
            // otherwise. A position outside 0..length is clamped to the nearest field edge.
            newCursorPosition = if (range != null) {
                if (forward) {// 向前/向后
                    range[1]
                } else {
                    range[0]
                }
            } else if (forward) {
                selectionStart + offset
            } else {
                selectionEnd - offset
            }
            if (newCursorPosition in 0..text.length) {
                setSelection(ic, newCursorPosition, newCursorPosition)
            } else {
                if (newCursorPosition < 0) {
                    setSelection(ic, 0, 0)
                } else if (newCursorPosition > text.length) {
                    setSelection(ic, text.length, text.length)
                }
            }
        }
        // The field is read again to check the move. If it reports the old anchor and active end
        // unchanged while the active end is strictly inside the text, an arrow key is sent
        // instead.
        val movedText = service.getExtractedText()
        val afterSelStart = movedText?.selectionStart ?: -1
        val afterSelEnd = movedText?.selectionEnd ?: -1
        if (afterSelStart == selectionEnd && afterSelEnd == selectionStart && selectionStart > 0 && selectionStart < text.length) {
            // 选区未变化时，改用方向键移动
            return moveCursorDirection(ic, if (forward) KeyEvent.KEYCODE_DPAD_RIGHT else KeyEvent.KEYCODE_DPAD_LEFT, isSelectingMode)
        } else if (granularity != GranularityIterator.GRANULARITY_CHARACTER) EventState.setFlag(2)
        else EventState.clearFlag(2)

        // builder is filled only in the two field-edge branches, so moves that succeed say nothing
        // from here.
        if (builder.isNotEmpty() && GlobalVariables.shouldSpeechContent()) {
            speechController.speak(builder)
        }
        return true
    }

    /**
     * 往上下左右移动，限制在开头结尾。选择模式下按住 Shift 扩展选区
     */
    fun moveCursorDirection(
        ic: InputConnection, keyCode: Int, isSelectMode: Boolean = isSelectingMode
    ): Boolean {
        // A key code of -1 is rejected. Up is refused when the selection starts at 0, and down is
        // refused when it ends at the text length, with missing offsets treated as 0.
        if (keyCode == -1) {
            return false
        } else {
            val etInfo = service.getExtractedText(ic)
            val start = min(etInfo?.selectionStart ?: 0, etInfo?.selectionEnd ?: 0)
            val end = max(etInfo?.selectionStart ?: 0, etInfo?.selectionEnd ?: 0)


            // 光标控制
            if (start == 0 && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return false
            }

            if ((etInfo?.text != null) && (end == etInfo.text!!.length) && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return false
            }
            // In selecting mode, the key is wrapped in right-shift down and up events so the
            // editor extends the selection.
            if (isSelectMode)
                ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_RIGHT))
            service.sendDownUpKeyEvents(keyCode)
            if (isSelectMode) {
                ic.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_RIGHT))
            }
            EventState.setFlag(2)
            return true
        }
    }

    /** 退出选择，并重置当前选者 */
    fun reset(text: ExtractedText? = null): Boolean = cancelSelect().also {
        // This return leaves reset itself, so with VOICE_INPUT current, reset returns false even
        // after cancelSelect succeeds, and the setting is kept. In every other case it returns
        // cancelSelect's result and re-picks the first filtered entry.
        if (currentSetting == SelectorSetting.VOICE_INPUT) return false
        val settings = getFilteredSettings(text)
        currentSetting = if (settings.isNotEmpty()) settings[0] else SelectorSetting.DEFAULT
        cachedSetting = null
    }

    /**
     * Cancels the pending delayed cursor refresh, if there is one.
     */
    fun removeCursorUpdate() = editHandler.removeMessages(1)
    fun hasCursorUpdateCallbacks() = editHandler.hasMessages(1)
    /**
     * If the field cannot be read, this returns before registering the text-change listener.
     * Otherwise selecting mode is on exactly when the initial selection is non-empty, and its
     * direction is assumed to be forward.
     */
    fun onStartInput() {
        val text = service.getExtractedText()
        if (text == null) return
        val settings = getFilteredSettings(text)
        currentSetting = if (settings.isNotEmpty()) settings[0] else SelectorSetting.DEFAULT
        service.addEditTextChangedListener(editTextChangedListener)
        val start = text.selectionStart
        val end = text.selectionEnd
        if (end >= 0 && start >= 0) {
            isSelectingMode = start != end
            isSelectionBackword = false
        }
    }

    /**
     * InputConnection receives the offsets in ascending order, and the direction is recorded only
     * when the call succeeds. Example: setSelection(ic, 7, 3) calls ic.setSelection(3, 7) and sets
     * isSelectionBackword to true.
     */
    fun setSelection(ic: InputConnection, from: Int, to: Int) =
        ic.setSelection(min(from, to), max(from, to)).also {
            if (it) isSelectionBackword = from > to
        }

    /**
     * Removes the listener registered in onStartInput and drops any pending cursor refresh.
     */
    fun onFinishInput() {
        service.removeEditTextChangedListener(editTextChangedListener)
        removeCursorUpdate()
    }

    /**
     * Unregisters the receiver from init. Setting the field to null makes a second call do
     * nothing.
     */
    fun onDestroy() {
        refreshReceiver?.let { LocalBroadcastManager.getInstance(service).unregisterReceiver(it) }
        refreshReceiver = null
    }
}

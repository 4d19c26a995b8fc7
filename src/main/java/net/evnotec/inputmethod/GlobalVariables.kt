/*
 * Holds the input method's settings as one set of shared mutable fields, read by the rest of the
 * keyboard. loadProperties fills most fields from SharedPreferences, converts stored strings into
 * numbers, fractions and enums, and passes the pinyin options straight to the IMDecoderManager.
 * The helper methods then combine those fields to answer runtime questions: which vibration to
 * play, whether to speak phonetic letters, and whether candidates may be selected. Until
 * loadProperties runs, every field keeps its in-code initial value. updateFullScreenMode and
 * updateTraditionalMode write two fields back under the same keys that loadProperties reads, so
 * the next reload gets them back.
 */
package net.evnotec.inputmethod

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.media.AudioAttributes
import android.media.MediaRecorder
import android.os.VibrationEffect

import com.bradara.hw.IMDecoderManager
import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.keyboard.KeyboardType
import net.evnotec.inputmethod.keyboard.ThemeMode
import net.evnotec.inputmethod.traversal.GranularityIterator
import net.evnotec.inputmethod.utils.BuildVersionUtils
import net.evnotec.inputmethod.utils.ImeServiceHelper
import net.evnotec.inputmethod.utils.LogUtils
import net.evnotec.inputmethod.utils.SharedPreferencesUtils

/**
 * A Kotlin object, so each caller reads and writes the same single instance. loadProperties never
 * assigns fullScreenMode, voiceInputTimeout, inputFromExternalKeyboard,
 * ignorePhoneLettersWithBrailleCandidates, symbolKeyboardLocked or shouldSpeech, so those keep
 * their initial values unless they are set elsewhere.
 */
object GlobalVariables {
    var isTtsFollowSoundback = false
    var shuangpinScheme = 0
    var traditionalInput = false
    var showEnglishCandidates = true
    var audioUsage = AudioAttributes.USAGE_MEDIA
    /**
     * loadProperties fills only fullScreenModePrefs. This runtime flag is what
     * supportSelectCandidates, supportSelCandByCommaAndPeriod and shouldSpeechContent read, and
     * what updateFullScreenMode saves under the fullscreen preference key.
     */
    var fullScreenMode = true
    var fullScreenModePrefs = false
    var supportSelectCandidatesInFullscreenMode = true
    /**
     * Nullable because loadProperties stores the getString result as it comes, with no fallback
     * after it.
     */
    var deleteCharacterAnnounceType: String? = null
    var feedbackAudioAfterCommitText = false
    var currentThemeMode = ThemeMode.LIGHT
    var keyboardTheme = "0"
    /**
     * A fraction of the screen height. loadProperties floors the stored percentage at 30, so after
     * a load this is at least 0.3, and it has no upper clamp.
     */
    var keyboardHeightPercentage = 0.38f
    var keyboardHeight = 300
    var keyboardPaddingLeftAndRight = 0
    var keyboardPaddingBottom = 0
    /**
     * Parsed from a string preference; the code falls back to 26 only when the stored string is
     * null.
     */
    var chineseKeyboardType = 26
    var lastBasicKeyboardType = KeyboardType.KEYBOARD_PY_9
    var useDigitExpression = true
    /**
     * Multiplier that loadProperties picks from a named delete-speed choice. 0 stands for the
     * disabled choice and 1 for any value it does not recognise.
     */
    var continuesDeleteRate = 1f
    var lfByLongPressedEnter = true
    var commitAssociationBySpace = false
    var ignorePhoneLettersWithBrailleCandidates = false
    /**
     * Milliseconds. The preference holds whole seconds as a string, so a stored "3" becomes 3000.
     */
    var waitMillisAfterVoiceInput = 2 * 1000
    var focusMode = false
    var speakPhoneticLetters = "all"
    var autoMatchPairsSymbols = false
    var inputFromExternalKeyboard = false

    var dragTheFrequency = 1f

    var voiceInputTimeout = 2000

    var longPressSpaceToVoiceInputEnabled = true

    var voiceRecognizeEngine: String? = null

    var audioSource = MediaRecorder.AudioSource.MIC

    var useSoundbackClipboard = true

    var muteMediaDuringVoiceInput = true

    var punctuationScheme = "1"

    var voiceInputLanguage = "16k_zh"
    var selCandByCommaAndPeriodValue = ""
    /**
     * Milliseconds. The preference holds seconds, possibly fractional, so a stored "0.8" becomes
     * 800.
     */
    var continuesSelCandMillis: Long = 500
    var speakEnPhoneticLetters = true
    var restoreVoiceInputKeyboardEnabled = true
    var candidatesTextSizeScale = 100
    var dragGestureEnabled = false
    /**
     * Fraction from 0 to 1, derived from a percentage string; a stored "50" gives 0.5.
     */
    var volume = 0.5f
    var keyboardSoundEnabled = true
    var gestureSoundEnabled = true
    var enableVibration = true
    var vibrationType = "TOUCH"
    var vibrationAfterKeyUp = false

    @JvmField
    var vibrationValue = ""
    /**
     * Used in two ways: as the on-duration of the pattern in vibrationPattern, and, after
     * clamping, as the amplitude scale in vibrationAmplitudes.
     */
    var vibrationIntensity = 50
    var useLinearMotor = false

    var autoBackupDict = false

    var pin9ReadMode = "PIN9_READ_NUM"
    var volumeKeyShortcutEnabled = false
    var hideImeWhenCallComing = false
    var soundScheme = 0
    var symbolKeyboardLocked = false

    var backupWifiOnly = true

    var shouldSpeech = true
    /**
     * A val list whose contents loadProperties replaces in place. The list object stays the same
     * across reloads.
     */
    val sendWords: MutableList<String> = ArrayList()

    var hideImeAfterSend = false

    var enablewordConverter = true

    var enablePunctuationConverter = true

    /**
     * Reloads every stored setting into the fields above, then causes side effects. These are
     * decoder option calls, a possible rewrite of the linear motor preference, a possible restart
     * of dictionary backup work, and a new sentence symbol set for GranularityIterator. It may run
     * more than once: the backup check compares against the values left by the previous call.
     * Kotlin's String.toInt and toFloat throw NumberFormatException, so any stored numeric string
     * that cannot be parsed aborts the rest of the load.
     */
    fun loadProperties(context: EvnotecIme, imDecoderManager: IMDecoderManager) {
        val resources = context.resources

        // 加载属性
        val sharedPreferences = SharedPreferencesUtils.getSharedPreferences(context)

        // 上下文 软键盘 触字读屏
        isTtsFollowSoundback = sharedPreferences.getBoolean(
            context.getString(R.string.pref_tts_follow_soundback_key),
            resources.getBoolean(R.bool.pref_tts_follow_soundback_default)
        )

        // 双拼方式
        var value =
            sharedPreferences.getString(context.getString(R.string.pref_shuangpin_scheme_key), context.getString(R.string.pref_shuangpin_scheme_default))
        // A null string falls back to 0. The decoder and shuangpinScheme are then given the same
        // integer.
        val intValue = value?.toInt() ?: 0
        imDecoderManager.setOptionShuangpin(intValue)
        shuangpinScheme = intValue

        // 模糊音
        val fuzzyValue = sharedPreferences.getStringSet(context.getString(R.string.pref_input_fuzzy_key), null)
        // Passes null when the fuzzy-pinyin set has never been stored.
        imDecoderManager.setPyFuzzy(fuzzyValue)

        // 纠错
        var bValue = sharedPreferences.getBoolean(
            context.getString(R.string.pref_spell_correct_key),
            resources.getBoolean(R.bool.pref_spell_correct_default)
        )
        imDecoderManager.setOptionCorrect(bValue)

        // 中文联想
        bValue = sharedPreferences.getBoolean(
            context.getString(R.string.pref_chinese_association_key),
            resources.getBoolean(R.bool.pref_chinese_association_default)
        )
        imDecoderManager.setOptionAssociateChinese(bValue)

        // 标点联想
        bValue = sharedPreferences.getBoolean(
            context.getString(R.string.pref_punctuation_association_key),
            resources.getBoolean(R.bool.pref_punctuation_association_default)
        )
        imDecoderManager.setOptionPunctuation(bValue)

        // 表情联想设置
        bValue = sharedPreferences.getBoolean(
            context.getString(R.string.pref_emoji_association_key),
            resources.getBoolean(R.bool.pref_emoji_association_default)
        )
        imDecoderManager.setOptionEmoji(bValue)

        // 英文联想
        bValue = sharedPreferences.getBoolean(
            context.getString(R.string.pref_english_association_key),
            resources.getBoolean(R.bool.pref_english_association_default)
        )
        imDecoderManager.setOptionAssociateEnglish(bValue)

        // 中文输入 9 键 26 键选择
        value = sharedPreferences.getString(
            context.getString(R.string.pref_chinese_keyboard_type_key),
            context.getString(R.string.pref_chinese_keyboard_type_default)
        )
        chineseKeyboardType = value?.toInt() ?: 26

        // 英文单词联想
        showEnglishCandidates = sharedPreferences.getBoolean(
            context.getString(R.string.pref_english_prediction_key),
            resources.getBoolean(R.bool.pref_english_prediction_default)
        )

        // 联想上屏时空格
        commitAssociationBySpace = sharedPreferences.getBoolean(
            context.getString(R.string.pref_commit_association_by_space_key),
            resources.getBoolean(R.bool.pref_commit_association_by_space_default)
        )

        // 支持全屏模式选取候选词
        supportSelectCandidatesInFullscreenMode = sharedPreferences.getBoolean(
            context.getString(R.string.pref_ignore_candidates_fullscreen_mode_key),
            resources.getBoolean(R.bool.pref_ignore_candidates_fullscreen_mode_default)
        )

        // 更新键盘
        keyboardTheme = sharedPreferences.getString(
            context.getString(R.string.pref_keyboard_theme_type_key),
            resources.getString(R.string.pref_keyboard_theme_default)
        ) ?: ""
        // If the stored theme equals the default value, the theme follows the system night mode.
        // Otherwise the normal and dark values map directly, "3" gives HIGH_CONTRAST, and any
        // other string gives HIGH_CONTRAST_WHITE, including the empty string used when getString
        // returns null.
        if (keyboardTheme == resources.getString(R.string.pref_keyboard_theme_default)) {
            // Masks out the night bits of uiMode, so other uiMode flags do not affect the
            // comparison.
            val uiMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            currentThemeMode = if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
                ThemeMode.DARK
            } else {
                ThemeMode.LIGHT
            }
        } else if (keyboardTheme == resources.getString(R.string.pref_keyboard_theme_normal)) {
            currentThemeMode = ThemeMode.LIGHT
        } else if (keyboardTheme == resources.getString(R.string.pref_keyboard_theme_dark)) {
            currentThemeMode = ThemeMode.DARK
        } else {
            currentThemeMode = if (keyboardTheme == "3") {
                ThemeMode.HIGH_CONTRAST
            } else {
                ThemeMode.HIGH_CONTRAST_WHITE
            }
        }
        keyboardHeight = sharedPreferences.getString(
            context.getString(R.string.pref_keyboard_height_key),
            context.getString(R.string.pref_keyboard_height_default)
        )?.toInt() ?: 300
        val heightPercent = sharedPreferences.getInt(
            context.getString(R.string.pref_high_percentage_of_the_keyboard_key),
            resources.getInteger(R.integer.pref_high_percentage_of_the_keyboard_default)
        )
        // A stored 25 is raised to 30 and gives 0.3; a stored 45 gives 0.45.
        keyboardHeightPercentage = heightPercent.coerceAtLeast(30) / 100.0f
        keyboardPaddingLeftAndRight = sharedPreferences.getString(
            context.getString(R.string.pref_keyboard_padding_left_and_right_key),
            context.getString(R.string.pref_keyboard_padding_left_and_right_default)
        )?.toInt() ?: 0
        keyboardPaddingBottom = sharedPreferences.getString(
            context.getString(R.string.pref_keyboard_padding_bottom_key),
            context.getString(R.string.pref_keyboard_padding_left_and_right_default)
        )?.toInt() ?: 0
        // A null preference is treated as "2", which gives 2000 ms.
        waitMillisAfterVoiceInput = (sharedPreferences.getString(
            context.getString(R.string.pref_voice_input_wait_time_key),
            context.getString(R.string.pref_voice_input_wait_time_default)
        ) ?: "2").toInt() * 1000

        // 语音设置
        value = sharedPreferences.getString(
            context.getString(R.string.pref_volume_key),
            context.getString(R.string.pref_volume_default)
        )
        // A stored "75" gives 0.75, and a null value is treated as "50".
        volume = (value ?: "50").toFloat() / 100

        // 音效
        value = sharedPreferences.getString(
            context.getString(R.string.pref_sound_scheme_key),
            context.getString(R.string.pref_sound_scheme_default)
        )
        soundScheme = (value ?: "0").toInt()

        // 敲击键盘音效开关
        keyboardSoundEnabled = sharedPreferences.getBoolean(
            context.getString(R.string.pref_keyboard_sound_key),
            resources.getBoolean(R.bool.pref_keyboard_sound_default)
        )

        // 滑动控件音效开关
        gestureSoundEnabled = sharedPreferences.getBoolean(
            context.getString(R.string.pref_gesture_sound_key),
            resources.getBoolean(R.bool.pref_gesture_sound_default)
        )

        // 加载震动
        vibrationValue = sharedPreferences.getString(
            context.getString(R.string.pref_vibration_effect_key),
            context.getString(R.string.pref_vibration_default)
        ) ?: "none"

        // 线性马达
        useLinearMotor = sharedPreferences.getBoolean(
            context.getString(R.string.pref_use_linear_motor_key),
            resources.getBoolean(R.bool.pref_use_linear_motor_default)
        )
        // Below Q both the stored preference and useLinearMotor are cleared, so getVibrationRes
        // and vibrationPattern follow the non-linear motor branch.
        if (useLinearMotor && !BuildVersionUtils.isAtLeastQ) {
            useLinearMotor = false
            sharedPreferences.edit()
                .putBoolean(context.getString(R.string.pref_use_linear_motor_key), false)
                .apply()
        }

        // 震动反馈
        enableVibration = sharedPreferences.getBoolean(
            context.getString(R.string.pref_vibration_feedback_key),
            resources.getBoolean(R.bool.pref_vibration_feedback_default)
        )
        vibrationType = sharedPreferences.getString(
            context.getString(R.string.pref_vibration_feedback_type_key),
            context.getString(R.string.pref_vibration_feedback_type_default)
        ) ?: "TOUCH"
        vibrationAfterKeyUp = sharedPreferences.getBoolean(
            context.getString(R.string.pref_vibration_after_key_up_key),
            resources.getBoolean(R.bool.pref_vibration_after_key_up_default)
        )
        vibrationIntensity = sharedPreferences.getInt(
            context.getString(R.string.pref_vibration_intensity_key),
            resources.getInteger(R.integer.pref_vibration_intensity_default)
        )
        // Nullable. The literal given here is used only when the key has never been stored.
        voiceRecognizeEngine = sharedPreferences.getString(
            context.getString(R.string.pref_voice_input_engine_key),
            "com.vivo.speechsdk.VOICE_INPUT"
        )

        // 语音输入
        longPressSpaceToVoiceInputEnabled = sharedPreferences.getBoolean(
            context.getString(R.string.pref_voice_input_by_long_press_space_key),
            resources.getBoolean(R.bool.pref_voice_input_by_long_press_space_default)
        )

        // 输入来源
        val isVoiceInputSource = sharedPreferences.getBoolean(
            context.getString(R.string.pref_audio_source_voice_key),
            false
        )
        // A boolean preference selects between the two MediaRecorder sources; it is false when
        // unset, which gives MIC.
        audioSource = if (isVoiceInputSource)
            MediaRecorder.AudioSource.VOICE_RECOGNITION else MediaRecorder.AudioSource.MIC

        //默认使用读屏剪贴板
        useSoundbackClipboard =
            sharedPreferences.getBoolean(context.getString(R.string.pref_clipboard_source_key), true)

        //语音输入屏蔽啊
        muteMediaDuringVoiceInput = sharedPreferences.getBoolean(
            context.getString(R.string.pref_shielding_put_your_tone_key),
            resources.getBoolean(R.bool.pref_shielding_put_your_tone_default)
        )

        // 标点符号
        punctuationScheme = sharedPreferences.getString(
            context.getString(R.string.pref_voice_input_punctuation_key),
            context.getString(R.string.pref_voice_input_punctuation_default)
        ) ?: "1"
        voiceInputLanguage = sharedPreferences.getString(
            context.getString(R.string.pref_voice_input_language_key),
            context.getString(R.string.pref_voice_input_language_default)
        ) ?: context.getString(R.string.pref_voice_input_language_default)

        // TTS 流
        value = sharedPreferences.getString(
            context.getString(R.string.pref_tts_audio_usage_key),
            context.getString(R.string.pref_tts_audio_usage_default)
        )
        // The non-null assertion depends on getString returning the supplied default when the key
        // is missing. The parsed integer is used as an AudioAttributes usage constant.
        audioUsage = value!!.toInt()

        // 启用拖动手势
        dragGestureEnabled = sharedPreferences.getBoolean(
            context.getString(R.string.pref_enable_drag_gesture_key),
            resources.getBoolean(R.bool.pref_enable_drag_gesture_default)
        )
        value = sharedPreferences.getString(
            context.getString(R.string.pref_continues_delete_rate_key),
            context.getString(R.string.pref_continues_delete_rate_default)
        ) ?: ""
        // The value is matched against localized labels, so a stored "delete quickly" label gives
        // 0.2, which is faster than the 1f used for unmatched values.
        continuesDeleteRate = if (value == context.getString(R.string.delete_quickly)) {
            0.2f
        } else if (value == context.getString(R.string.delete_quicker)) {
            0.5f
        } else if (value == context.getString(R.string.delete_slowly)) {
            1.5f
        } else if (value == context.getString(R.string.delete_disable)) {
            0f
        } else {
            1f
        }
        lfByLongPressedEnter = sharedPreferences.getBoolean(
            context.getString(R.string.pref_lf_by_long_pressed_enter_key),
            resources.getBoolean(R.bool.pref_lf_by_long_pressed_enter_default)
        )
        feedbackAudioAfterCommitText = sharedPreferences.getBoolean(
            context.getString(R.string.pref_feedback_auditory_after_commit_key),
            resources.getBoolean(R.bool.pref_feedback_auditory_after_commit_default)
        )
        focusMode = sharedPreferences.getBoolean(
            context.getString(R.string.pref_focus_mode_key),
            resources.getBoolean(R.bool.pref_focus_mode_default)
        )
        useDigitExpression = sharedPreferences.getBoolean(
            context.getString(R.string.pref_digit_expression_key),
            resources.getBoolean(R.bool.pref_digit_expression_default)
        )
        speakPhoneticLetters = sharedPreferences.getString(
            context.getString(R.string.pref_phonetic_letters_key),
            context.getString(R.string.pref_phonetic_letters_default)
        ) ?: "all"
        autoMatchPairsSymbols = sharedPreferences.getBoolean(
            context.getString(R.string.pref_pairs_of_symbols_auto_match_key),
            resources.getBoolean(R.bool.pref_pairs_of_symbols_auto_match_default)
        )
        dragTheFrequency = (sharedPreferences.getString(
            context.getString(R.string.pref_drag_the_frequency_key),
            context.getString(R.string.pref_drag_the_frequency_default)
        ) ?: "1.0").toFloat()
        deleteCharacterAnnounceType = sharedPreferences.getString(
            context.getString(R.string.pref_announce_for_delete_character_key),
            context.getString(R.string.pref_announce_for_delete_character_default)
        )
        selCandByCommaAndPeriodValue = sharedPreferences.getString(
            context.getString(R.string.pref_select_candidates_by_comma_or_period_key),
            context.getString(R.string.pref_select_candidates_by_comma_or_period_default)
        ) ?: ""
        // A null or empty value becomes "0.5", giving 500 ms, and "1.2" gives 1200 ms. The result
        // is truncated to a Long after multiplying.
        continuesSelCandMillis = sharedPreferences.getString(
            context.getString(R.string.pref_continues_select_candidates_millis_key),
            context.getString(R.string.pref_continues_select_candidates_millis_default)
        )
            .let { if (it.isNullOrEmpty()) "0.5" else it }.toFloat().times(1000).toLong()
        traditionalInput = sharedPreferences.getBoolean(
            context.getString(R.string.pref_traditional_input_key),
            resources.getBoolean(R.bool.pref_traditional_input_default)
        )
        speakEnPhoneticLetters = sharedPreferences.getBoolean(
            context.getString(R.string.pref_speak_a_z_phonetic_letters_key),
            resources.getBoolean(R.bool.pref_speak_a_z_phonetic_letters_default)
        )
        restoreVoiceInputKeyboardEnabled = sharedPreferences.getBoolean(
            context.getString(R.string.pref_remember_voice_input_keyboard_key),
            resources.getBoolean(R.bool.pref_remember_voice_input_keyboard_default)
        )
        candidatesTextSizeScale = sharedPreferences.getInt(
            context.getString(R.string.pref_candidate_text_size_scale_key),
            resources.getInteger(R.integer.pref_candidate_text_size_scale_default)
        )
        fullScreenModePrefs = sharedPreferences.getBoolean(
            context.getString(R.string.pref_fullscreen_mode_key),
            resources.getBoolean(R.bool.pref_fullscreen_mode_default)
        )
        hideImeWhenCallComing = sharedPreferences.getBoolean(
            context.getString(R.string.pref_hide_ime_when_call_coming_key),
            resources.getBoolean(R.bool.pref_hide_ime_when_call_coming_default)
        )
        volumeKeyShortcutEnabled = sharedPreferences.getBoolean(
            context.getString(R.string.pref_shortcut_volume_key),
            context.resources.getBoolean(R.bool.pref_shortcut_volume_key_default)
        )
        // The non-null assertion relies on the default supplied to getString.
        pin9ReadMode = sharedPreferences.getString(
            context.getString(R.string.pref_tts_pin9_read_key),
            context.resources.getString(R.string.pref_tts_pin9_read_default)
        )!!
        // The previous values are captured before reading, so the check below can see whether
        // either backup setting changed. On the first call they are compared with the initial
        // false and true.
        val oldAutoBackupDict = autoBackupDict
        autoBackupDict = sharedPreferences.getBoolean(
            context.getString(R.string.pref_auto_backup_dict_key),
            context.resources.getBoolean(R.bool.pref_auto_backup_dict_default)
        )
        val oldBackupWifiOnly = backupWifiOnly
        backupWifiOnly = sharedPreferences.getBoolean(
            context.getString(R.string.pref_auto_backup_when_wifi_connected_key),
            context.resources.getBoolean(R.bool.pref_auto_backup_when_wifi_connected_default)
        )
        // Backup work is set up again only when a backup setting actually changed, and only while
        // this input method is the active one.
        if (autoBackupDict != oldAutoBackupDict || backupWifiOnly != oldBackupWifiOnly) {
            //当前输入法才执行备份工作
            if (ImeServiceHelper.isOurInputMethodInUse(context)) {
                context.dataWorkManager.onCreate()
            }
        }

        // 自定义发送词语
        value = sharedPreferences.getString(
            context.getString(R.string.pref_custom_send_words_key),
            context.getString(R.string.pref_custom_send_words_default)
        )
        // Falls back to the resource default when getString returns null.
        val words = value ?: context.getString(R.string.pref_custom_send_words_default)
        // Clearing first keeps repeated loads from adding the same words twice.
        sendWords.clear()
        if (words.isNotEmpty()) {
            // Splits on commas and trims each piece, so "好的, 谢谢" gives two words. Empty pieces are
            // kept, so "a,,b" gives three entries, one of them empty.
            sendWords.addAll(words.split(",").map { it.trim() })
        }
        hideImeAfterSend = sharedPreferences.getBoolean(
            context.getString(R.string.pref_hide_ime_after_perform_send_key),
            resources.getBoolean(R.bool.pref_hide_ime_after_perform_send_default)
        )
        enablewordConverter = sharedPreferences.getBoolean(
            context.getString(R.string.pref_voice_input_punctuation_and_explain_convert_key),
            resources.getBoolean(R.bool.pref_voice_input_punctuation_and_explain_convert_default)
        )
        enablePunctuationConverter = sharedPreferences.getBoolean(
            context.getString(R.string.pref_voice_input_punctuation_convert_key),
            resources.getBoolean(R.bool.pref_voice_input_punctuation_and_explain_convert_default)
        )
        // Stored as the enum's integer id; KEYBOARD_PY_9 is the fallback when nothing is stored.
        lastBasicKeyboardType = KeyboardType.fromId(
            sharedPreferences.getInt(
                context.getString(R.string.pref_last_basic_keyboard_key),
                KeyboardType.KEYBOARD_PY_9.id
            )
        )
        // Each character of this string becomes one sentence-ending symbol; the default includes a
        // newline.
        val punctuationSettings = sharedPreferences.getString(
            context.getString(R.string.pref_punctuation_settings_key),
            "。，？！；.,?!;\n"
        ) ?: ""
        val sentenceSymbols: MutableList<String> = ArrayList(punctuationSettings.length)
        for (i in 0 until punctuationSettings.length) {
            sentenceSymbols.add(Character.toString(punctuationSettings[i]))
        }
        // The symbols are passed to GranularityIterator, which uses them for sentence-level
        // traversal.
        updateSentenceSymbols(sentenceSymbols)
    }

    /**
     * Returns -1 when this key event should not vibrate. The vibrationType "touch" vibrates only
     * on key down (isUp false), and "raise up" only on key up. Other types vibrate on both.
     * Example: vibration enabled, type touch, isUp true gives -1. With a linear motor the result
     * is a predefined VibrationEffect id; otherwise it is the fixed value below, which callers
     * must tell apart from -1. The linear motor branch can only run on Q or later, because
     * loadProperties clears useLinearMotor on older versions.
     */
    @SuppressLint("InlinedApi")
    fun getVibrationRes(context: Context, isUp: Boolean = false): Int {
        if (!enableVibration) {
            return -1
        }
        if (isUp && vibrationType == context.getString(R.string.vibration_feedback_type_touch)) {
            return -1
        }
        if (!isUp && vibrationType == context.getString(R.string.vibration_feedback_type_raise_up)) {
            return -1
        }
        if (useLinearMotor) {
            return when (vibrationValue) {
                context.getString(R.string.vibration_soft) -> VibrationEffect.EFFECT_CLICK
                context.getString(R.string.vibration_heavy) -> VibrationEffect.EFFECT_TICK
                context.getString(R.string.vibration_silvery) -> VibrationEffect.EFFECT_HEAVY_CLICK
                else -> -1
            }
        }
        // value used when no linear motor is available
        return 10086
    }

    @SuppressLint("InlinedApi")
    fun getVoiceInputVibration(context: Context): Int {
        if (useLinearMotor) {
            return when (vibrationValue) {
                context.getString(R.string.vibration_soft) -> VibrationEffect.EFFECT_CLICK
                context.getString(R.string.vibration_heavy) -> VibrationEffect.EFFECT_TICK
                context.getString(R.string.vibration_silvery) -> VibrationEffect.EFFECT_HEAVY_CLICK
                else -> -1
            }
        }
        // value used when no linear motor is available
        return 10086
    }

    /**
     * A one-pulse pattern of no delay, then vibrationIntensity on. An intensity of 50 gives [0,
     * 50]. The result is null when vibration is off, when a linear motor is in use, or when the
     * intensity is 0 or below.
     */
    val vibrationPattern: LongArray?
        get() {
            if (enableVibration && !useLinearMotor) {
                if (vibrationIntensity > 0) {
                    return longArrayOf(0, vibrationIntensity.toLong())
                }
            }
            return null
        }

    /**
     * Maps the vibration style label to 25, 50 or 10, with 50 for any unrecognised value. It does
     * not check enableVibration or useLinearMotor.
     */
    fun getVibrationEffect(context: Context): Long {
        return if (vibrationValue == context.getString(R.string.vibration_soft)) {
            25
        } else if (vibrationValue == context.getString(R.string.vibration_heavy)) {
            50
        } else if (vibrationValue == context.getString(R.string.vibration_silvery)) {
            10
        } else {
            50
        }
    }

    /**
     * Clamps the intensity to the range 1 to 100, then scales it to 255 and truncates. 50 gives
     * 127, 100 gives 255, and 0 or any negative value gives 2.
     */
    val vibrationAmplitudes: Int
        get() {
            var intensity = vibrationIntensity
            if (intensity <= 0) {
                intensity = 1
            } else if (intensity > 100) {
                intensity = 100
            }
            return (255 * (intensity / 100.0)).toInt()
        }

    /**
     * Candidates are selectable outside full-screen mode. In full-screen mode they are selectable
     * only when the preference allows it or focus mode is on.
     */
    fun supportSelectCandidates(): Boolean {
        return !fullScreenMode || supportSelectCandidatesInFullscreenMode || focusMode
    }

    /**
     * A single-character text returns false only when a candidate is being announced and that
     * character is a digit; empty text returns true. For longer text the mode decides.
     * "edit_box_only" speaks candidates only when they have two characters or fewer, so a
     * candidate "abc" returns false. An unknown mode speaks only candidates of two characters or
     * fewer.
     */
    fun shouldSpeakPhoneticLetters(shouldAnnounceCandidate: Boolean, text: CharSequence): Boolean {
        if (ignorePhoneLettersWithBrailleCandidates) {
            return false
        }
        return if (text.length <= 1) {
            !shouldAnnounceCandidate || text.isEmpty() || !Character.isDigit(text[0])
        } else {
            when (speakPhoneticLetters) {
                "all" -> true
                "candidates_only" -> shouldAnnounceCandidate
                "edit_box_only" -> text.length <= 2 || !shouldAnnounceCandidate
                else -> text.length <= 2 && shouldAnnounceCandidate
            }
        }
    }

    /**
     * Three stored choices enable this; any other value returns false. "Only screen reader" needs
     * the accessibility check to pass, plus either non-full-screen mode or focus mode.
     */
    fun supportSelCandByCommaAndPeriod(context: Context): Boolean {
        if (selCandByCommaAndPeriodValue == context.getString(R.string.sel_cand_always)) {
            return fullScreenMode || context.isAccessibilityEnabled()
        } else if (selCandByCommaAndPeriodValue == context.getString(R.string.sel_cand_only_fullscreen_mode)) {
            return fullScreenMode
        } else if (selCandByCommaAndPeriodValue == context.getString(R.string.sel_cand_only_screen_reader_enabled)) {
            return (!fullScreenMode || focusMode) && context.isAccessibilityEnabled()
        }
        return false
    }

    /**
     * Saves the runtime full-screen flag under the key that loadProperties reads into
     * fullScreenModePrefs. apply writes to disk asynchronously.
     */
    fun updateFullScreenMode(context: Context) {
        SharedPreferencesUtils.getSharedPreferences(context)
            .edit()
            .putBoolean(context.getString(R.string.pref_fullscreen_mode_key), fullScreenMode)
            .apply()
        LogUtils.v("imeService", "save fullscreenMode $fullScreenMode")
    }

    /**
     * Saves traditionalInput under the key that loadProperties reads back, so a toggle survives
     * the next reload.
     */
    fun updateTraditionalMode(context: Context) {
        SharedPreferencesUtils.getSharedPreferences(context)
            .edit()
            .putBoolean(context.getString(R.string.pref_traditional_input_key), traditionalInput)
            .apply()
        LogUtils.v("imeService", "save traditionalInput $traditionalInput")
    }

    /**
     * Outside full-screen mode, content is never spoken, whatever shouldSpeech holds.
     */
    fun shouldSpeechContent(): Boolean {
        return if (fullScreenMode) {
            shouldSpeech
        } else {
            false
        }
    }

    /**
     * Can also be called on its own to change sentence symbols without a full reload.
     */
    fun updateSentenceSymbols(symbols: List<String>) {
        GranularityIterator.setSentenceSymbol(symbols)
    }
}

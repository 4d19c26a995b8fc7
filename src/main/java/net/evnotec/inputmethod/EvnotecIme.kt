/*
 * Runs the input method service: it builds the keyboard, the decoding engine, speech, gestures and
 * the screen-reader bridge, and passes each platform lifecycle callback on to them. Almost every
 * helper is a lazy property, so the order of calls in onCreate decides when each one is built, and
 * several of them receive shared InputProcessor, SpeechController and FeedbackController
 * instances. The companion object holds process-wide state that other classes read: the live
 * instance, screen orientation and metrics, and the VIP flags. onStartInputView decides
 * full-screen mode and resets per-field helpers, activateIfNeeded shows the keyboard once, and the
 * two onFinishInputView overloads tear a session down. onDestroy releases receivers, listeners,
 * the crash handler and the coroutine scope.
 */
package net.evnotec.inputmethod

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Rect
import android.inputmethodservice.InputMethodService
import android.media.AudioAttributes
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection

import com.bradara.hw.EvnotecIMECore
import com.evnotec.inputmethod.R
import com.umeng.analytics.MobclickAgent

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import net.evnotec.inputmethod.gesture.EditSelectorController
import net.evnotec.inputmethod.gesture.GestureController
import net.evnotec.inputmethod.keyboard.KeyboardManager
import net.evnotec.inputmethod.keyboard.KeyboardType
import net.evnotec.inputmethod.keyboard.ThemeMode
import net.evnotec.inputmethod.network.VivoGPTClient
import net.evnotec.inputmethod.output.EmojiToText
import net.evnotec.inputmethod.output.FeedbackController
import net.evnotec.inputmethod.output.SpeechController
import net.evnotec.inputmethod.processor.ExternalKeyboardProcessor
import net.evnotec.inputmethod.processor.InputProcessor
import net.evnotec.inputmethod.processor.KeyProcessor
import net.evnotec.inputmethod.processor.PhoneticLettersProcessor
import net.evnotec.inputmethod.processor.TextCursorProcessor
import net.evnotec.inputmethod.processor.TextEditProcessor
import net.evnotec.inputmethod.providers.ImeOpenClient
import net.evnotec.inputmethod.speech.VoiceInputManager
import net.evnotec.inputmethod.ui.PolicyActivity
import net.evnotec.inputmethod.ui.widget.boundsInScreen
import net.evnotec.inputmethod.utils.AccessibilityMonitor
import net.evnotec.inputmethod.utils.BuildVersionUtils
import net.evnotec.inputmethod.utils.LocalLogUtils
import net.evnotec.inputmethod.utils.LogUtils
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import net.evnotec.inputmethod.utils.ZhConverterUtils
import net.evnotec.inputmethod.vo.DictWord
import net.evnotec.inputmethod.volimekey.ProcessorVolumeStream
import net.evnotec.inputmethod.worker.DataWorkManager

/**
 * Also serves as the process-wide default uncaught-exception handler. onCreate installs it and
 * onDestroy restores the previous handler.
 */
class EvnotecIme : InputMethodService(), Thread.UncaughtExceptionHandler {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: EvnotecIme? = null
            private set
        /**
         * Written only by checkOrientationChanged. It starts as UNDEFINED, so the first
         * configuration seen always counts as a change.
         */
        var orientation = Configuration.ORIENTATION_UNDEFINED
            private set
        /**
         * A single shared metrics object that getRealMetrics refills on each orientation change.
         * Its fields stay at defaults until the first change.
         */
        val screenSize: DisplayMetrics = DisplayMetrics()

        @Volatile
        var isVip: Boolean = false
            private set

        @Volatile
        var isSvip: Boolean = false

        /**
         * Starts true unless isInnerTestVersion() reports a test build. It is one of the gates in
         * canUseTotalFunctions.
         */
        var innerCheckSuccess = !isInnerTestVersion()

        /**
         * 购买讯飞语音输入后为 true，未购买时为 false
         */
        @Volatile
        var supportIflytekVoiceInput = false

        /**
         * Only a false-to-true change restores full screen from preferences and reloads a keyboard
         * that is showing; true-to-false changes only the flag. With saveCacheTime the timestamp
         * is written on every vip=true call, even when already VIP.
         */
        fun setVipChanged(vip: Boolean, saveCacheTime: Boolean = true) {
            //由非VIP变为VIP时恢复全屏设置，键盘显示中则重新加载
            if (!isVip && vip) {
                GlobalVariables.fullScreenMode = GlobalVariables.fullScreenModePrefs
                if (instance?.keyboardManager?.isKeyboardShow() == true) {
                    instance?.keyboardManager?.reloadKeyboard()
                    instance?.voiceInputManager?.onStartInput()
                }
            }
            if (vip && saveCacheTime) {
                instance?.let {
                    SharedPreferencesUtils.getSharedPreferences(it).edit()
                        .putLong(
                            it.getString(R.string.pref_vip_cache_time_key),
                            System.currentTimeMillis()
                        ).apply()
                }
            }
            // Assigned last because the transition check above has to compare against the old
            // value.
            isVip = vip
        }

        /**
         * 有vip、且已开启读屏、且内测版本通过(若非内测版本则为true)
         */
        fun canUseTotalFunctions(): Boolean =
            instance != null && innerCheckSuccess && isVip && isScreenReaderEnabled()

        /**
         * Maps gesture codes 1 through 10 to readable names. Any other code, including 0 or a
         * negative value, yields GESTURE_UNKNOWN.
         */
        fun gestureToString(gesture: Int): String {
            return when (gesture) {
                1 -> "GESTURE_LEFT"
                2 -> "GESTURE_RIGHT"
                3 -> "GESTURE_UP"
                4 -> "GESTURE_DOWN"
                5 -> "GESTURE_DOUBLE_TAP"
                6 -> "GESTURE_TWO_FINGERS_SWIPE_LEFT"
                7 -> "GESTURE_TWO_FINGERS_SWIPE_RIGHT"
                8 -> "GESTURE_TWO_FINGERS_SWIPE_UP"
                9 -> "GESTURE_TWO_FINGERS_SWIPE_DOWN"
                10 -> "GESTURE_TWO_FINGERS_DOUBLE_TAP"
                else -> "GESTURE_UNKNOWN"
            }
        }

        /**
         * In full-screen mode it reports the real orientation. Otherwise only portrait passes
         * through: a half keyboard in landscape reads as ORIENTATION_UNDEFINED.
         */
        val lastOrientation: Int
            get() {
                return if (instance?.isFullscreenMode == true) orientation
                else {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) orientation
                    else Configuration.ORIENTATION_UNDEFINED
                }
            }
    }

    val keyboardView: View
        get() = keyboardManager.keyboardView

    /**
     * The SupervisorJob keeps one failed child from cancelling its siblings. Main.immediate runs a
     * launch from the main thread at once, up to its first suspension. onDestroy cancels the
     * scope.
     */
    val imeScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    //检查更新
    val updateHelper: UpdateHelper by lazy {
        UpdateHelper(this)
    }

    val imeAnalytics: ImeAnalytics by lazy {
        ImeAnalytics(this)
    }
    /**
     * Holds the decoding engine. onCreate calls its onCreate and apkBinding before touching any
     * other helper.
     */
    val imDecoderManager: EvnotecIMECore by lazy {
        EvnotecIMECore(this)
    }
    val inputProcessor: InputProcessor by lazy {
        InputProcessor(this, imDecoderManager)
    }
    val smsCodeExtractor: SmsCodeExtractor by lazy {
        SmsCodeExtractor(this)
    }
    val callStateMonitor: CallStateMonitor by lazy {
        CallStateMonitor(this)
    }
    val soundbackConnect: SoundbackConnect by lazy {
        SoundbackConnect(this, inputProcessor)
    }
    val feedbackController: FeedbackController by lazy {
        FeedbackController(this)
    }
    val speechController: SpeechController by lazy {
        SpeechController(this, soundbackConnect, feedbackController)
    }
    val voiceInputManager: VoiceInputManager by lazy {
        VoiceInputManager(this, inputProcessor, feedbackController, imeAnalytics)
    }
    val textEditProcessor: TextEditProcessor by lazy {
        TextEditProcessor(this, speechController)
    }
    val clipboard: Clipboard by lazy {
        Clipboard(this)
    }
    val commonWordManager: CommonWordManager by lazy {
        CommonWordManager(this)
    }
    val selectorController: EditSelectorController by lazy {
        EditSelectorController(this, voiceInputManager, speechController)
    }
    val keyProcessor: KeyProcessor by lazy {
        // Building this also builds every helper it is given, in argument order, if none of them
        // exists yet.
        KeyProcessor(this, inputProcessor, selectorController, textEditProcessor, speechController, voiceInputManager, smsCodeExtractor, feedbackController, imeAnalytics)
    }
    val keyboardManager: KeyboardManager by lazy {
        KeyboardManager(
            this,
            keyProcessor,
            inputProcessor,
            clipboard,
            commonWordManager,
            voiceInputManager,
            speechController
        )
    }
    val phoneticLettersProcessor: PhoneticLettersProcessor by lazy {
        PhoneticLettersProcessor(this)
    }

    val textCursorProcessor: TextCursorProcessor by lazy {
        TextCursorProcessor(this, speechController)
    }
    val gestureController: GestureController by lazy {
        // Takes the most dependencies of any helper. onCreate reaches it through
        // gestureController.init(), which builds keyboardManager, keyProcessor and the processors
        // chained behind them.
        GestureController(this, keyboardManager, inputProcessor, textCursorProcessor, selectorController, voiceInputManager, smsCodeExtractor, speechController, feedbackController, textEditProcessor, imeAnalytics)
    }
    val permitChecker: PermitChecker by lazy {
        PermitChecker(this)
    }
    val dataWorkManager: DataWorkManager by lazy {
        DataWorkManager(this)
    }
    val imeOpenClient by lazy {
        ImeOpenClient(this)
    }
    val keyboardProcessor: ExternalKeyboardProcessor by lazy {
        ExternalKeyboardProcessor(
            keyProcessor,
            inputProcessor,
            keyboardManager,
            textCursorProcessor,
            selectorController,
            speechController
        )
    }
    val accessibilityMonitor by lazy { AccessibilityMonitor(this) }

    /**
     * Uptime-clock timestamp written at each full teardown in onFinishInputView().
     */
    private var millisFinishInput = 0L
    var editorInfo: EditorInfo? = null

    //分全键盘和半键盘控制
    private val forceHalfScreenInputPackages =
        hashSetOf("com.microsoft.office.officehub", "com.microsoft.office.word")

    //影响键盘布局的设置变化时清除已有布局
    private val prefsChangedListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == getString(R.string.pref_keyboard_theme_type_key)
                || key == getString(R.string.pref_keyboard_height_key)
                || key == getString(R.string.pref_selected_toolbar_key)
                || key == getString(R.string.pref_toolbar_sequence_key)
                || key == getString(R.string.pref_keyboard_padding_left_and_right_key)
                || key == getString(R.string.pref_high_percentage_of_the_keyboard_key)
                || key == getString(R.string.pref_focus_mode_key)
                || key == getString(R.string.pref_tts_pin9_read_key)
            ) {
                keyboardManager.clearLayouts()
            }
            // Runs for every key, layout keys included, so GlobalVariables already holds the new
            // values when a rebuilt layout reads them.
            GlobalVariables.loadProperties(this, imDecoderManager)
        }

    val vivoGPTClient: VivoGPTClient by lazy {
        VivoGPTClient(this)
    }

    /**
     * The handler that was the default before onCreate replaced it. uncaughtException forwards
     * every crash here.
     */
    var systemUeh: Thread.UncaughtExceptionHandler? = null

    /**
     * cleanUpKeyboard sets this after doing the full teardown itself. The next system
     * onFinishInputView(Boolean) then resets only touch exploration and the keyboard, and clears
     * the flag.
     */
    private var ignoreCleanUp = false

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    override fun onCreate() {
        super.onCreate()
        // Local log files are deleted each time the service is created.
        LocalLogUtils.deleteLogs(this)
        imDecoderManager.onCreate(this)
        // On a failed binding onCreate returns here. instance stays null, so canUseTotalFunctions
        // is false, and soundBackReceiver stays null, so onDestroy skips unregistering it.
        if (!imDecoderManager.apkBinding(this)) {
            LogUtils.e("EvnotecInputmethod", "引擎初始化失败")
            return
        }

        // The current handler is captured before being replaced, so crashes still reach it.
        systemUeh = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)

        LogUtils.v("EvnotecInputmethod", "onCreate Ime")
        // Loads the table that searchValue and searchSymbolValue query.
        phoneticLettersProcessor.initLetters()

        gestureController.init()
        soundbackConnect.bind()
        // Published after gesture setup and the screen-reader bind, but before preferences are
        // loaded and the listener is registered.
        instance = this
        GlobalVariables.loadProperties(this, imDecoderManager)
        SharedPreferencesUtils.getSharedPreferences(this)
            .registerOnSharedPreferenceChangeListener(prefsChangedListener)

        // Rebinds the screen-reader bridge each time the connected broadcast arrives. From Android
        // T on, registering needs an explicit export flag, and RECEIVER_EXPORTED lets other apps
        // deliver this action.
        soundBackReceiver = SoundBackReceiver()
        val filter = IntentFilter("evnotec.intent.action.SOUNDBACK_CONNECTED")
        if (BuildVersionUtils.isAtLeastT()) {
            registerReceiver(soundBackReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(soundBackReceiver, filter)
        }
        clipboard.onInit()
        commonWordManager.loadCommonWords()
        callStateMonitor.startMonitoring()
        // Hides the keyboard for any non-idle call state, ringing or off-hook, but only if the
        // hide-on-call setting is on, full screen is active and the keyboard is showing.
        callStateMonitor.addCallStateChangedListener { _, state ->
            if (state != TelephonyManager.CALL_STATE_IDLE && GlobalVariables.hideImeWhenCallComing && GlobalVariables.fullScreenMode && keyboardManager.isKeyboardShow()) {
                hideSelf()
            }
        }
        // The steps run in order inside one coroutine: the token refresh first, then the Chinese
        // converter and emoji tables.
        imeScope.launch {
            permitChecker.refreshToken(tokenRefreshOnCreate(this@EvnotecIme))

            ZhConverterUtils.init(this@EvnotecIme)
            EmojiToText.loadEmojis(this@EvnotecIme)
        }

        accessibilityMonitor.update(this)
        // Full screen starts from the saved preference. onStartInputView recomputes it for each
        // field.
        GlobalVariables.fullScreenMode = GlobalVariables.fullScreenModePrefs
        dataWorkManager.onCreate()
        imeOpenClient.insert()

        // Announces service creation to any receiver of this action.
        val intent = Intent("evnotec.open.action.IME_SERVICE_CREATE")
        sendBroadcast(intent)
        LogUtils.v(
            "imeService",
            "fullScreenMode " + GlobalVariables.fullScreenMode
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Orientation handling lives in checkOrientationChanged so callers outside the
        // configuration callback can run it too.
        checkOrientationChanged(newConfig)
    }

    /**
     * True only while activateIfNeeded has forced half screen for a listed package.
     * onFinishInputView turns full screen back on and resets the flag, and leaving full screen
     * through onFullScreenModeChanged also resets it.
     */
    private var shouldRestFullScreenMode = false

    /**
     * 处理屏幕旋转事件
     */
    fun checkOrientationChanged(newConfig: Configuration) {
        // Changes that keep the same orientation, such as a night-mode switch, return early. A
        // real rotation clears the layouts so they rebuild at the new size, and refreshes
        // screenSize with real metrics that include system bars.
        val newOrientation = newConfig.orientation
        if (newOrientation == orientation) {
            return
        }
        orientation = newOrientation
        keyboardManager.clearLayouts()
        // 获取 WindowManager
        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        // 获取默认显示
        val display = windowManager.defaultDisplay
        // 获取真实的显示指标
        display.getRealMetrics(screenSize)
    }

    /**
     * The engine's candidate list goes straight to the keyboard views. Nothing is cached here.
     */
    fun updateCandidates(input: String?, words: List<String>) {
        keyboardManager.updateCandidates(input, words)
    }

    fun updateSyllables(syllables: List<String>, complete: Boolean) {
        keyboardManager.updateSyllables(syllables, complete)
    }

    /**
     * KeyboardManager owns the keyboard view and reuses it across calls. A View can have only one
     * parent, so it is detached from any previous container before it is returned. It is returned
     * INVISIBLE.
     */
    override fun onCreateInputView(): View {
        LogUtils.v("EvnotecInputmethod", "onCreateInputView")
        val parent = keyboardManager.keyboardView.parent
        if (parent != null && parent is ViewGroup) {
            parent.removeAllViews()
        }
        keyboardManager.keyboardView.visibility = View.INVISIBLE
        return keyboardManager.keyboardView
    }

    /**
     * 连接硬件键盘时也显示输入法界面
     */
    override fun onEvaluateInputViewShown(): Boolean {
        // Also true when a QWERTY hardware keyboard is attached, a case where the platform's
        // default evaluation can keep the soft view hidden.
        return hasPhysicalKeyboard(this) || super.onEvaluateInputViewShown()
    }

    /**
     * Until the policy is accepted, the policy screen opens and all field setup is skipped. Full
     * screen then takes the preference value and is forced off whenever canUseTotalFunctions
     * fails.
     */
    override fun onStartInputView(attribute: EditorInfo?, restarting: Boolean) {
        super.onStartInputView(attribute, restarting)

        LogUtils.v("EvnotecInputmethod", "onStartInputView,${attribute?.packageName}")
        if (!PolicyManager.policyAccepted) {
            val intent = Intent(this, PolicyActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            return
        }

        updateThemeIfChanged()
        accessibilityMonitor.update(this)
        accessibilityMonitor.startMonitor()
        GlobalVariables.fullScreenMode = GlobalVariables.fullScreenModePrefs
        if (!canUseTotalFunctions()) {
            GlobalVariables.fullScreenMode = false
        }

        // Throttles the VIP check and token refresh to one per 2000 ms window. With the last run
        // at 10000, a start at 11500 is skipped and one at 12100 runs. lastOnStartInput changes
        // only when the work runs.
        imeScope.launch {
            val now = System.currentTimeMillis()
            // 如果距离上次调用不足2秒
            if (now - lastOnStartInput <= 2000) {
                return@launch
            }
            lastOnStartInput = now

            permitChecker.checkVip()
            permitChecker.refreshToken(tokenRefreshOnStart(this@EvnotecIme))
        }

        this.editorInfo = attribute
        // When the screen is not interactive, the view is hidden instead of prepared for the
        // field.
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        if (powerManager.isInteractive) {
            voiceInputManager.resetUndo()
            // 按设置选择语音识别引擎：编辑选择器、手势和长按空格不经语音键盘也能开始语音输入
            voiceInputManager.onStartInput()
            if (!selectorController.hasCursorUpdateCallbacks()) {
                //start input内的滑动已回调更新光标位置，此方法在滑动回调之后时，会将位置重置为0
                textEditProcessor.onStartInput()
                textCursorProcessor.onStartInput(currentInputConnection)
                keyboardManager.updateEditKeyboardState()
            }
            selectorController.onStartInput()
            activateIfNeeded(attribute)
            inputProcessor.clearCandidates()
        } else {
            requestHideSelf(0)
        }

        //外接键盘连接状态改变，检查使用的是什么键盘类型
        if (keyboardManager.currentKeyboardType() == KeyboardType.KEYBOARD_PY_9 && isExternalKeyboardConnected()) {
            isPY9 = true
            SharedPreferencesUtils.getSharedPreferences(this).edit()
                .putString(getString(R.string.pref_chinese_keyboard_type_key), "26").apply()
            inputProcessor.reset()
            //有外接硬件，默认切到拼音26
            keyboardManager.switchKeyboard(KeyboardType.KEYBOARD_PY_26)
        }

    }

    /**
     * True only between the 26-key swap in onStartInputView and its reversal in
     * onFinishInputView().
     */
    private var isPY9: Boolean = false
    private var lastOnStartInput = 0L

    /**
     * Before Android 16 the full teardown always runs here. On 16 and later it runs unless
     * cleanUpKeyboard already did it, and the flag is cleared either way so the next session is
     * torn down fully.
     */
    override fun onFinishInputView(finishingInput: Boolean) {
        LogUtils.v("EvnotecInputmethod", "before onFinishInputView")
        super.onFinishInputView(finishingInput)
        if (!BuildVersionUtils.isAtLeast16()) {
            onFinishInputView()
        } else {
            if (!ignoreCleanUp) {
                onFinishInputView()
            } else {
                // The same touch-exploration and keyboard reset as the full teardown, without
                // repeating the processor, speech and analytics steps.
                soundbackConnect.requestTouchExploration(true)
                soundbackConnect.setTouchExplorePassThrough(Rect(-1, 0, 0, 0))
                keyboardManager.onFinishInputView()
            }
            ignoreCleanUp = false
        }

    }

    /**
     * Full teardown of one visible session, called by the system callback or by cleanUpKeyboard.
     * It also undoes the half-screen override and the 9-key swap made when the keyboard was shown.
     */
    fun onFinishInputView() {
        millisFinishInput = SystemClock.uptimeMillis()
        //触摸状态回到初始，以供下次进入重新评定
        soundbackConnect.requestTouchExploration(true)
        soundbackConnect.setTouchExplorePassThrough(Rect(-1, 0, 0, 0))
        keyboardManager.onFinishInputView()
        textCursorProcessor.onFinishInput()
        selectorController.onFinishInput()
        keyProcessor.onFinishInput()
        feedbackController.onInputViewHide()
        accessibilityMonitor.stopMonitor()
        // Speaks the hide announcement, if the speech controller is enabled, when the keyboard
        // goes away.
        speechController.speak(getString(R.string.ime_hide))
        imeOpenClient.update(false)
        notifyInputMethodExpanded(false)
        if (shouldRestFullScreenMode) {
            GlobalVariables.fullScreenMode = true
            shouldRestFullScreenMode = false
        }
        if (isPY9) {
            isPY9 = false
            SharedPreferencesUtils.getSharedPreferences(this).edit()
                .putString(getString(R.string.pref_chinese_keyboard_type_key), "9").apply()
            inputProcessor.reset()
        }
        // Closes the analytics page that activateIfNeeded opened.
        MobclickAgent.onPageEnd("InputView")
    }

    /**
     * Does nothing unless the input view is shown. If the keyboard is already visible it only
     * logs, so repeat calls in one session do not redo the setup. Otherwise it runs the one-time
     * show steps.
     */
    fun activateIfNeeded(info: EditorInfo?) {
        if (!isInputViewShown) {
            LogUtils.w("EvnotecInputmethod", "input view not show")
            return
        }
        if (keyboardManager.isKeyboardShow()) {
            LogUtils.v("EvnotecInputmethod", "keyboard already show")
        } else {
            imeOpenClient.update(true)
            notifyInputMethodExpanded(true)
            val screenReaderEnable = isScreenReaderEnabled()
            // Spoken output is enabled only while a screen reader is on, and the bridge is rebound
            // in that case.
            speechController.setEnable(screenReaderEnable)
            if (screenReaderEnable) {
                soundbackConnect.bind()
            }
            if (GlobalVariables.currentThemeMode != ThemeMode.LIGHT) {
                window.window?.navigationBarColor = getColor(R.color.color_key_background_dark)
            } else {
                window.window?.navigationBarColor = getColor(R.color.color_key_background_light)
            }
            // The forced half screen applies only to listed packages before Android R, and only
            // when full screen is currently on.
            if (forceHalfScreenInputPackages.contains(info?.packageName) && GlobalVariables.fullScreenMode && !BuildVersionUtils.isAtLeastR()) {
                GlobalVariables.fullScreenMode = false
                shouldRestFullScreenMode = true
            }

            interruptSoundBack()

            // Audio usage is set before the keyboard and feedback start, so their first sounds use
            // it.
            setFeedbackAudioUsage()
            keyboardManager.onStartInputView(info)
            feedbackController.onInputViewShow()

            //声音反馈 要在语音之前
            if (GlobalVariables.gestureSoundEnabled) feedbackController.playAuditory(R.raw.view_entered)
            updateHelper.checkUpdate()
            MobclickAgent.onPageStart("InputView")
        }
    }

    /**
     * 中断tts播报、观翼播报、3d震动
     */
    fun interrupt() {
        interruptSoundBack()
        if (!GlobalVariables.isTtsFollowSoundback) {
            speechController.interrupt()
        }
        feedbackController.interrupt()
    }

    private var soundBackReceiver: SoundBackReceiver? = null

    fun interruptSoundBack() {
        soundbackConnect.interruptFeedback()
    }

    fun notifyInputMethodExpanded(expanded: Boolean) {
        // Runs on the IO dispatcher, so the caller returns without waiting for the bridge call.
        imeScope.launch(Dispatchers.IO) {
            soundbackConnect.notifyInputMethodExpanded(expanded)
        }
    }

    /**
     * Does nothing without full functions. A release request (false) is ignored while the view is
     * hidden. In full screen, exploration is switched on or off. In half screen it cannot be
     * switched off, so on R and later touches inside the keyboard bounds are passed through
     * instead.
     */
    fun switchTouchExplorationStateForKeyboard(request: Boolean) {
        if (!canUseTotalFunctions()) return
        if (!request && !isInputViewShown) return
        LogUtils.v("EvnotecInputmethod", "request = $request,enable = ,fullscreen = ${GlobalVariables.fullScreenMode}")
        //全键盘 需要打开、关闭
        if (GlobalVariables.fullScreenMode) {
            if (request) {
                soundbackConnect.requestTouchExploration(true)
                if (BuildVersionUtils.isAtLeastR()) {
                    soundbackConnect.setTouchExplorePassThrough(Rect(-1, 0, 0, 0))
                }
            } else {
                soundbackConnect.requestTouchExploration(false)
            }
        } else if (BuildVersionUtils.isAtLeastR()) {  //半键盘无法屏蔽 辅助触摸 只能托管
            if (request) {
                soundbackConnect.setTouchExplorePassThrough(Rect(-1, 0, 0, 0))
            } else {
                soundbackConnect.setTouchExplorePassThrough(keyboardManager.keyboardView.boundsInScreen)
            }
        }
    }

    //无权限不管
    fun onFullScreenModeChanged(fullscreen: Boolean) {
        if (!canUseTotalFunctions()) return
        soundbackConnect.onInputModeChanged(fullscreen)
        if (fullscreen) {
            GlobalVariables.shouldSpeech = true
            soundbackConnect.requestTouchExploration(false, null)
        } else {
            soundbackConnect.requestTouchExploration(true, null)
            shouldRestFullScreenMode = false
            GlobalVariables.shouldSpeech = true
            val onGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    keyboardManager.keyboardView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    if (mainHandler.hasMessages(1)) {
                        mainHandler.removeMessages(1)
                        touchExplorePassThroughRunnable.run()
                    }
                }
            }
            keyboardManager.keyboardView.viewTreeObserver.addOnGlobalLayoutListener(
                onGlobalLayoutListener
            )
            val delay = if (BuildVersionUtils.isAtLeastV()) 500L else 200L
            mainHandler.sendEmptyMessageDelayed(1, delay)
        }
    }

    /**
     * Handles only message 1, the delayed pass-through. Messages with any other `what` value are
     * ignored.
     */
    val mainHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                touchExplorePassThroughRunnable.run()
            }
        }
    }

    /**
     * Applies the pass-through only when the keyboard is showing and its type does not need touch
     * exploration. A null type counts as not needing it.
     */
    private val touchExplorePassThroughRunnable = Runnable {
        if (keyboardManager.currentKeyboardType()?.keyboardNeedTouchExploration() != true
            && keyboardManager.isKeyboardShow()) {
            soundbackConnect.setTouchExplorePassThrough(keyboardManager.keyboardView.boundsInScreen)
        }
    }

    /**
     * The result defaults to true and the IO job may overwrite it. join suspends the caller until
     * the job ends, so the value read afterwards is final.
     */
    suspend fun performNodeClickByText(text: List<String>): Boolean {
        val result = Ref.BooleanRef()
        result.element = true
        imeScope.launch(Dispatchers.IO) { performNodeClickByTextJob(result, this@EvnotecIme, text) }.join()
        LogUtils.v("EvnotecInputmethod", "result ${result.element}")
        return result.element
    }

    fun onGesture(gesture: Int): Boolean {
        return gestureController.onGesture(gesture)
    }

    val processorVolumeStream by lazy {
        ProcessorVolumeStream(this, gestureController)
    }

    /**
     * Keys are intercepted only while both the keyboard and the input view are shown. Back on a
     * panel keyboard returns to the previous keyboard and consumes the event. On other keyboards
     * Back tears the session down and then falls through, so super can still handle it. After
     * that, the volume processor, then the external keyboard processor, get the event before
     * super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyboardManager.isKeyboardShow() && isInputViewShown) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                when (keyboardManager.currentKeyboardType()) {
                    KeyboardType.KEYBOARD_CLIPBOARD, KeyboardType.KEYBOARD_COMMON_WORDS, KeyboardType.KEYBOARD_OPTIMIZED_EXPRESSION, KeyboardType.KEYBOARD_SPELLING_CORRECTION, KeyboardType.KEYBOARD_TRANSLATION, KeyboardType.KEYBOARD_CLOUD_CLIP -> {
                        keyboardManager.returnPreviousKeyboard()
                        return true
                    }

                    else -> {
                        cleanUpKeyboard()
                    }
                }
            }
            if (processorVolumeStream.onKeyEvent(event!!)) return true
            if (keyboardProcessor.onKeyDown(keyCode, event)) return true
            return super.onKeyDown(keyCode, event)
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Mirrors onKeyDown without the Back handling, so a key-up reaches the same processors in the
     * same order.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyboardManager.isKeyboardShow() && isInputViewShown) {
            if (processorVolumeStream.onKeyEvent(event!!)) return true
            if (keyboardProcessor.onKeyUp(keyCode, event)) return true
            return super.onKeyUp(keyCode, event)
        } else {
            return super.onKeyUp(keyCode, event)
        }
    }

    /**
     * Any selection change drops the selector's pending cursor update. Nothing else runs while the
     * view is hidden.
     */
    override fun onUpdateSelection(
        oldSelStart: Int,
        oldSelEnd: Int,
        newSelStart: Int,
        newSelEnd: Int,
        candidatesStart: Int,
        candidatesEnd: Int
    ) {
        super.onUpdateSelection(
            oldSelStart,
            oldSelEnd,
            newSelStart,
            newSelEnd,
            candidatesStart,
            candidatesEnd
        )
        selectorController.removeCursorUpdate()
        if (isInputViewShown) {
            LogUtils.v(
                "EvnotecInputmethod",
                "onUpdateSelection old $oldSelStart -> $oldSelEnd,new $newSelStart -> $newSelEnd,candi $candidatesStart -> $candidatesEnd"
            )
            // In English mode, a cursor that moves away from the end of the composing span commits
            // the span, then reapplies the selection the user chose. Example: composing at 3..6
            // and a tap at 1 gives newSelEnd 1, which differs from 6, so the text is committed and
            // the selection is set back to 1,1.
            if (imDecoderManager.isEnMode && candidatesEnd != -1 && newSelEnd != candidatesEnd) {
                inputProcessor.commitComposingText()
                currentInputConnection?.setSelection(newSelStart, newSelEnd)
            }
            imeScope.launch {
                textCursorProcessor.onUpdateSelection(
                    currentInputConnection,
                    oldSelStart,
                    oldSelEnd,
                    newSelStart,
                    newSelEnd
                )
                keyboardManager.updateEditKeyboardState()
            }

            voiceInputManager.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd)
        }
    }

    /**
     * Returns false without a connection. The old text is captured first so textCursorProcessor
     * gets the cleared content.
     */
    fun clearText(): Boolean {
        val ic = currentInputConnection ?: return false
        val extractedText = getExtractedText(ic)
        val text = extractedText?.text ?: ""
        extractedText?.run {
            //有选择时先取消选择，光标移到开头
            if (selectionEnd != selectionStart) {
                // deleteSurroundingText removes text around the selection but not inside it, so
                // collapsing the selection to 0,0 keeps selected text from surviving.
                ic.setSelection(0, 0)
            }
        }
        val clearSurrounding =
            ic.deleteSurroundingText(Int.MAX_VALUE, 0) && ic.deleteSurroundingText(0, Int.MAX_VALUE)
        if (clearSurrounding) {
            textCursorProcessor.onTextCleared(text)
        }
        return clearSurrounding
    }

    fun commitText(text: CharSequence?, convertToTraditional: Boolean): Boolean {
        return inputProcessor.commitText(text, convertToTraditional)
    }

    /**
     * Acts only when exploration turns on while the current keyboard needs it stopped.
     */
    fun onTouchExplorationStateChanged(enabled: Boolean) {
        //泰然界面的时候 需要把开启无障碍切换为禁用无障碍
        if (enabled && keyboardManager.needStopTouchExploration()) {
            switchTouchExplorationStateForKeyboard(false)
        }
    }

    /**
     * 有可能为空""，所以仅判断空
     * @return CharSequence？ 回退顺序 hintText、label
     */
    fun getHintText(): CharSequence? {
        var hint = editorInfo?.hintText
        if (hint == null) {
            hint = editorInfo?.label
        }
        return hint
    }


    /**
     * Flags 0 request a one-time snapshot. The result is null when there is no connection or the
     * editor gives nothing.
     */
    fun getEditText(): CharSequence? {
        return currentInputConnection?.getExtractedText(ExtractedTextRequest(), 0)?.text
    }

    fun getExtractedText(ic: InputConnection? = currentInputConnection): ExtractedText? {
        return ic?.getExtractedText(ExtractedTextRequest(), 0)
    }

    /**
     * The read runs on the Default dispatcher while join suspends the caller. A null connection
     * gives null.
     */
    suspend fun getExtractedTextWithScope(ic: InputConnection?): ExtractedText? {
        val result = Ref.ObjectRef<ExtractedText?>()
        imeScope.launch(Dispatchers.Default) {
            result.element = ic?.getExtractedText(ExtractedTextRequest(), 0)
        }.join()
        return result.element
    }

    /**
     * 获取光标前面的文字
     */
    fun getTextBeforeCursor(): CharSequence? {
        // Int.MAX_VALUE asks for all preceding text, though the editor may return less.
        return currentInputConnection?.getTextBeforeCursor(Int.MAX_VALUE, 0)
    }

    fun addEditTextChangedListener(listener: TextCursorProcessor.EditTextChangedListener) {
        textCursorProcessor.addEditTextChangedListener(listener)
    }

    fun removeEditTextChangedListener(listener: TextCursorProcessor.EditTextChangedListener) {
        textCursorProcessor.removeEditTextChangedListener(listener)
    }

    fun performAction(action: String) {
        imeScope.launch {
            gestureController.performAction(action, false)
        }
    }

    fun startCallStateMonitor() {
        callStateMonitor.startMonitoring()
    }

    /**
     * Before Android O it returns and the earlier usage stays. Otherwise the choice runs in order:
     * the screen reader's usage when TTS follows it and it is enabled, else the configured usage
     * when any accessibility service is on, else media.
     */
    fun setFeedbackAudioUsage() {
        if (!BuildVersionUtils.isAtLeastO()) {
            //仅仅O以上能配置
            return
        }
        val usage = if (GlobalVariables.isTtsFollowSoundback && isSoundBackEnabled(this)) {
            soundbackConnect.getAudioUsage()
        } else if (isAccessibilityEnabled(this)) {
            GlobalVariables.audioUsage
        } else AudioAttributes.USAGE_MEDIA
        feedbackController.setAudioUsage(usage)
    }

    fun addToUserDb(index: Int, pyPhrMap: Map<String, String>) {
        imDecoderManager.userDBAdd(index, pyPhrMap)
    }

    fun addToUserDb2(index: Int, words: List<DictWord>) {
        imDecoderManager.userDBAdd2(index, words)
    }

    fun deleteUserDb(index: Int) {
        imDecoderManager.deleteLocalDict(index)
    }

    fun deleteUserDbPhr(index: Int, phrs: List<String>) {
        imDecoderManager.deletePhr(index, phrs)
    }

    fun importContacts(phones: List<String>): Int {
        return imDecoderManager.importContacts(this,phones)
    }

    fun deleteImportedContacts(): Int {
        return imDecoderManager.deleteImportedContacts()
    }

    fun getUserDb(): Map<String, List<DictWord>> {
        return imDecoderManager.userDb
    }

    fun getCustomPhr(): List<DictWord> {
        return imDecoderManager.customPhr
    }

    /**
     * The dictionary data is unloaded before being loaded again, so the engine rereads all of it.
     */
    fun reloadDictData() {
        imDecoderManager.unloadData()
        imDecoderManager.loadData(this)
    }

    /**
     * The teardown runs before the hide request, so speech, touch state and analytics are reset
     * even if the hide completes later.
     */
    fun hideSelf() {
        LogUtils.d("EvnotecInputmethod", " hideSelf")
        cleanUpKeyboard()
        requestHideSelf(0)
    }

    /**
     * Every crash is passed to the handler captured in onCreate. If none was captured, the call
     * does nothing.
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        systemUeh?.uncaughtException(t, e)
    }

    /**
     * The receiver is unregistered only if onCreate registered it. The default handler is restored
     * only while it is still this service, so a handler installed later is left in place.
     * Cancelling the scope last also cancels pending launches.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils.v("EvnotecInputmethod", "onDestroy")
        speechController.shutdown()
        soundbackConnect.shutdown()
        instance = null
        SharedPreferencesUtils.getSharedPreferences(this)
            .unregisterOnSharedPreferenceChangeListener(prefsChangedListener)
        soundBackReceiver?.let {
            unregisterReceiver(it)
            soundBackReceiver = null
        }
        imDecoderManager.onDestroy()
        clipboard.onDestroy()
        gestureController.onDestroy()
        callStateMonitor.stopMonitoring()
        selectorController.onDestroy()
        dataWorkManager.onDestroy()
        imeOpenClient.shutdown()
        if (Thread.getDefaultUncaughtExceptionHandler() === this) {
            Thread.setDefaultUncaughtExceptionHandler(systemUeh)
        }
        imeScope.cancel()
    }

    fun searchValue(key: String, fullMatch: Boolean = true): String? {
        return phoneticLettersProcessor.searchValue(key, fullMatch)
    }

    fun searchSymbolValue(key: CharSequence): CharSequence? {
        return phoneticLettersProcessor.findSymbol(key)
    }

    /**
     * Acts only on Android 16 and later. On earlier versions it does nothing, and the system
     * onFinishInputView(Boolean) does the full teardown instead.
     */
    fun cleanUpKeyboard() {
        if (BuildVersionUtils.isAtLeast16()) {
            ignoreCleanUp = true
            onFinishInputView()
        }
    }

    /**
     * Follows the system night mode only on Q and later, and only when the default theme is
     * selected. Layouts are cleared only when the computed mode differs from the stored one.
     */
    fun updateThemeIfChanged() {
        if (BuildVersionUtils.isAtLeastQ() &&
            GlobalVariables.keyboardTheme == resources.getString(R.string.pref_keyboard_theme_default)) {
            val nightMode = resources.configuration.uiMode
            val mode = if ((nightMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                ThemeMode.DARK
            } else {
                ThemeMode.LIGHT
            }
            val currentMode = GlobalVariables.currentThemeMode
            if (currentMode != mode) {
                GlobalVariables.currentThemeMode = mode
                keyboardManager.clearLayouts()
            }
        }
    }

    /**
     * With a selection, committing "" replaces it. Otherwise exactly one code point before the
     * cursor is removed, so a surrogate pair goes as a whole. If that call throws an Exception, a
     * DEL key press is sent instead.
     */
    fun deleteBackward() {
        val ic = currentInputConnection ?: return
        if (ic.hasSelection()) {
            ic.commitText("", 1)
        } else {
            try {
                ic.deleteSurroundingTextInCodePoints(1, /* after */0)
            } catch (e: Exception) {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL)
            }
        }
    }


    /**
     * Editors that return no selected text are checked through the extracted selection bounds. No
     * extracted text means no selection.
     */
    private fun InputConnection.hasSelection(): Boolean {
        if (!getSelectedText(0).isNullOrEmpty()) return true
        return getExtractedText(ExtractedTextRequest(), 0)?.run {
            selectionStart != selectionEnd
        } ?: false
    }

    /**
     * Counts non-virtual devices that have a keyboard source and an alphabetic layout. The
     * isExternal test applies only on Q and later; below Q a built-in alphabetic keyboard also
     * counts.
     */
    private fun isExternalKeyboardConnected(): Boolean {
        val deviceIds = InputDevice.getDeviceIds()
        for (deviceId in deviceIds) {
            val device = InputDevice.getDevice(deviceId)
            if (device != null &&
                device.sources and InputDevice.SOURCE_KEYBOARD == InputDevice.SOURCE_KEYBOARD &&
                device.keyboardType == InputDevice.KEYBOARD_TYPE_ALPHABETIC &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || device.isExternal) &&
                !device.isVirtual) {
                return true
            }
        }
        return false
    }

    /**
     * Reads only the configuration's keyboard type, so unlike isExternalKeyboardConnected it does
     * not separate built-in from external keyboards.
     */
    fun hasPhysicalKeyboard(context: Context): Boolean {
        return context.resources.configuration.keyboard == Configuration.KEYBOARD_QWERTY
    }


    /**
     * No separate candidates view is created; candidates reach the keyboard through
     * updateCandidates.
     */
    override fun onCreateCandidatesView(): View? {
        return null
    }


    /**
     * On the connected action the bridge is shut down and bound again, giving a fresh connection.
     * Other actions are ignored.
     */
    inner class SoundBackReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "evnotec.intent.action.SOUNDBACK_CONNECTED" -> {
                    soundbackConnect.shutdown()
                    soundbackConnect.bind()
                }

            }
        }
    }
}

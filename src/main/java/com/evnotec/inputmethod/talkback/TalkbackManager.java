/*
 * Sits between the input method service and the accessibility layer, sending speech, sound and
 * haptic feedback to the TalkbackHelper singleton and AnnounceManager and turning text into spoken
 * descriptions through SymbolConverter and WordDictionary. The constructor reads the audio and
 * vibration settings, init builds the announce, dictionary and converter objects once, and
 * setImeServiceManager supplies the layout manager; many methods depend on these calls having been
 * made. Showing the input view stops touch exploration, and hiding it turns exploration back on
 * after a 50 ms check that the keyboard is really gone.
 */
package com.evnotec.inputmethod.talkback;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.evnotec.inputmethod.base.R;
import com.evnotec.inputmethod.newui.control.impl.InputLayoutManager;
import com.evnotec.inputmethod.process.ImeServiceManager;
import com.evnotec.inputmethod.setting.Settings;
import net.evnotec.inputmethod.utils.ImeServiceHelper;

import java.util.List;

public class TalkbackManager {
    public final static int ACTION_STOP_SPEECH = 202;

    private Context context;
    private View inputView;
    private TalkbackHelper talkbackHelper;
    private AnnounceManager announceManager;
    private WordDictionary wordDictionary;
    private SymbolConverter symbolConverter;

    private ImeServiceManager imeServiceManager;

    private InputLayoutManager inputLayoutManager;

    private boolean audioEnabled = false;

    private int vibrationType = 0;

    /**
     * Any message turns exploration back on, but only when the input view is no longer shown or
     * another input method is active; it reads imeServiceManager and context, so
     * setImeServiceManager and init must have run.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!imeServiceManager.isInputViewShown() || !ImeServiceHelper.isOurInputMethodInUse(context)) {
                talkbackHelper.startTouchExploration();
            }
        }
    };
    public boolean mHasInitTalkbackManager = false;


    public TalkbackManager(Context imeService) {
        // The application context is passed so the long-lived singleton does not hold the service
        // context.
        talkbackHelper = TalkbackHelper.getInstance(imeService.getApplicationContext());
        // Settings are read once here; later changes arrive only through setAudioEnabled and
        // setVibrationType.
        audioEnabled = Settings.getVolumeSwitch();
        vibrationType = Settings.getVibrationType();
    }

    /**
     * Returns false when init has not run or the announce manager throws.
     */
    public boolean accessibilityEnable() {
        if (announceManager != null) {
            try {
                return announceManager.accessibilityEnale();
            } catch (Exception e) {
            }
        }
        return false;
    }


    /**
     * Needs init to have run; the converted description goes through speak(String), so an empty
     * description is not spoken.
     */
    public void announceCurrentLayout(byte layout) {
        if (announceManager != null && symbolConverter != null) {
            String layoutdesc = symbolConverter.convertLayout(layout);
            speak(layoutdesc);

        }
    }

    /**
     * Empty input gives null; otherwise the converter's result, falling back to the text itself,
     * so "x" with no conversion returns "x".
     */
    public String convertSymbol(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String value = null;

        if (symbolConverter != null) {
            value = symbolConverter.convertSymbol(text);
        }
        if (value != null) {
            return value;
        }
        return text;
    }

    public void create() {

    }

    public void destroy() {
        // This shuts down the shared singleton's connector, which affects every user of
        // TalkbackHelper until a reconnect replaces it.
        talkbackHelper.disconnectedConnection();
        if (announceManager != null) {
            announceManager.shutdown();
        }
    }

    /**
     * Speech always uses interrupt mode; the parameter only decides whether the "key" sound is
     * attached and whether the local fallback plays. E.g. with the connector not connecting and
     * interrupt true, speak returns false and playKeyVoice sounds and vibrates instead.
     */
    public void feedbackForKeyPressed(String text, boolean interrupt) {
        String audioKey = "";
        if (audioEnabled && interrupt) {
            audioKey = "key";
        }
        boolean speakSuccess = talkbackHelper.speak(text, true, audioKey, vibrationType);
        if (!speakSuccess && interrupt) {//如果没有播放，且需中断当前播报时，则尝试播放按下按键声效
            playKeyVoice();
        }
    }

    public void finishInputView() {
        Resources resources = context.getResources();
        String speakTextHide = resources.getString(R.string.speech_hide);
        speak(speakTextHide);
    }

    public AnnounceManager getAnnounceManager() {
        return announceManager;
    }

    /**
     * Holds what the last successful stopTouchExploration fetched, normally refreshed when the
     * input view starts.
     */
    public List<String> getClipDapFromSoundBack() {
        return talkbackHelper.getClipboardData();
    }

    public SymbolConverter getSymbolConverter() {
        return symbolConverter;
    }

    public void hideWindow() {
        // inputLayoutManager is set only by setImeServiceManager, so this does nothing before that
        // call.
        if (talkbackHelper != null && inputLayoutManager != null) {
            inputLayoutManager.dismissGestureArea();
            handler.sendEmptyMessageDelayed(1, 50);
        }
    }

    public void ignoreNextSpeak() {

    }

    /**
     * Only the first call has any effect; later calls with another context or view are ignored,
     * and setInputView is the way to change the view afterwards.
     */
    public void init(Context context, View inputView) {
        if (!mHasInitTalkbackManager) {
            announceManager = new AnnounceManager(context, inputView);
            wordDictionary = new WordDictionary(context);
            symbolConverter = new SymbolConverter(context);
            mHasInitTalkbackManager = true;
            this.context = context;
        }
    }

    public void playDoubleVoice() {
        talkbackHelper.playAudio("double_click");
    }

    public void playHaptic(int pattern) {
        announceManager.playHaptic(pattern);
    }

    public void playHorizontalVoice() {
        talkbackHelper.playAudio("horizontal");
    }

    /**
     * The sound depends on audioEnabled but the haptic always plays, with pattern 0 when the
     * vibration type has no match; both need init to have run.
     */
    public void playKeyVoice() {
        if (audioEnabled) {
            announceManager.playKeyVoice();
        }
        playHaptic(getKeyHoverPattern());
    }

    public void playVerticalVoice() {
        talkbackHelper.playAudio("vertical");
    }

    public void playVoiceEnter() {
        announceManager.playVoiceEnter();
    }

    private String preprocessSpeech(String text) {
        return text;
    }

    /**
     * The converter is tried first and the dictionary only when it yields null or empty; empty
     * input, or neither object present, gives null.
     */
    public String searchValue(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String value = null;

        if (symbolConverter != null) {
            value = symbolConverter.convertSymbol(text);
        }
        if (TextUtils.isEmpty(value) && wordDictionary != null) {
            value = wordDictionary.searchValue(text);
        }
        return value;
    }

    public void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
    }

    public void setImeServiceManager(ImeServiceManager imeServiceManager) {
        this.imeServiceManager = imeServiceManager;
        inputLayoutManager = imeServiceManager.getInputLayoutManager();
    }

    /**
     * Before init the view is only stored; it reaches the announce manager only once init has
     * created it.
     */
    public void setInputView(View inputView) {
        this.inputView = inputView;
        if (mHasInitTalkbackManager && announceManager != null) {
            announceManager.setInputView(this.inputView);
        }
    }

    public void setVibrationType(int vibrationType) {
        this.vibrationType = vibrationType;
    }

    /**
     * Empty text is dropped here and spoken with interrupt otherwise.
     */
    public void speak(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        preprocessSpeech(text);
        speak(text, true);
    }

    public void speak(String text, boolean interrupt) {
        talkbackHelper.speakWithInterrupt(text, interrupt);
    }

    /**
     * The boolean returned by the helper, which reports whether speech was sent, is discarded.
     */
    public void speak(String text, boolean interrupt, String audioKey, int hapticPattern) {
        talkbackHelper.speak(text, interrupt, audioKey, hapticPattern);
    }

    public void startInputView() {
        // Stopping exploration also refreshes the clipboard snapshot when the connector reports
        // success.
        if (talkbackHelper != null) {
            talkbackHelper.stopTouchExploration();
        }
    }

    private class SpeakDelyRunnable implements Runnable {

        private String text;


        @Override
        public void run() {
            speak(text, true);
        }

    }

    /**
     * Asks the system AccessibilityManager directly instead of AnnounceManager; any exception
     * yields false.
     */
    public boolean accessibilityEnable(Context context) {
        boolean enable = false;
        try {
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            enable = am.isEnabled();
        } catch (Exception e) {

        }
        return enable;
    }

    private SpeakDelyRunnable speakDelayRunnable = new SpeakDelyRunnable();

    /**
     * 按当前震动类型取得按键震动模式
     *
     * @return 震动模式资源，无对应类型时为0
     */
    private int getKeyHoverPattern() {
        // E.g. vibrationType 2 selects key_hover_pattern_middle; 0 and anything above 3 fall
        // through.
        switch (vibrationType) {
            case 1:
                return R.array.key_hover_pattern_small;
            case 2:
                return R.array.key_hover_pattern_middle;
            case 3:
                return R.array.key_hover_pattern_large;
        }
        return 0;
    }

}

/*
 * Forwards speech and cue sounds to TalkbackManager and keeps a text-to-speech initialization
 * status. Speech is forwarded only for non-empty content, and only while talkbackManager reports
 * accessibility as enabled. onInit records whether the Chinese locale could be selected.
 */
package com.evnotec.inputmethod.talkback;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 用以管理所有的语音合成相关操作
 *
 */
public class TTSManager implements TextToSpeech.OnInitListener {

    /**
     * TTS初始化状态
     */
    public enum TTSStatus {
        success, fail, not_support_chs
    }

    private final Context context;
    private TextToSpeech tts;

    private TTSStatus status;

    private TalkbackManager talkbackManager;

    public TTSManager(Context context, TalkbackManager talkbackManager) {
        // Status starts as fail and changes only in onInit after a successful init, so a failed
        // init leaves it at fail.
        status = TTSStatus.fail;
        this.context = context;
        this.talkbackManager = talkbackManager;
    }

    @Override
    public void onInit(final int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Only missing-data and not-supported results count as failures. In that case an
            // English apology is spoken and the status becomes not_support_chs. Any other result
            // from setLanguage counts as success.
            final int result = tts.setLanguage(Locale.CHINA);
            if ((result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
                tts.speak("sorry, your tts is not support chinese!", TextToSpeech.QUEUE_FLUSH, null);
                this.status = TTSStatus.not_support_chs;
            } else {
                this.status = TTSStatus.success;
            }
        }
    }

    public void playDoubleVoice() {
        talkbackManager.playDoubleVoice();
    }

    public void playHorizontalVoice() {
        talkbackManager.playHorizontalVoice();
    }

    public void playVerticalVoice() {
        talkbackManager.playVerticalVoice();
    }

    public void release() {

    }

    /**
     * Null or empty content is dropped before the accessibility check.
     */
    public void speak(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (talkbackManager.accessibilityEnable()) {
            talkbackManager.speak(content);
        }
    }

    public void speak(String content, boolean immediate) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The immediate flag is passed through unchanged to TalkbackManager.
        if (talkbackManager.accessibilityEnable()) {

            talkbackManager.speak(content, immediate);
        }
    }

    public void stop() {

    }

}

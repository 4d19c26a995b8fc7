/*
 * Drives voice input end to end under Robolectric: each test writes an engine preference, starts
 * the input method through ImeHarness, taps the voice key and waits for the field to hold the
 * converted text. Setup starts the backend and speech servers, grants the microphone permission
 * and gives ShadowAudioRecord a source that blocks as long as real audio would take, so engines
 * read a live-paced stream. Results arrive from background threads, so waiting goes through until,
 * which alternates a real sleep with idling the main looper. relaySelection plays the framework's
 * part of reporting selection changes, which the input method otherwise never receives here.
 */
package net.evnotec.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.evnotec.inputmethod.R;

import net.evnotec.inputmethod.keyboard.KeyboardType;
import net.evnotec.inputmethod.server.BackendStandIn;
import net.evnotec.inputmethod.server.SpeechStandIn;
import net.evnotec.inputmethod.speech.SpeechRecognitionManager;
import net.evnotec.inputmethod.ui.widget.EvnotecDialog;
import net.evnotec.inputmethod.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Voice input through the voice key (4301) of the voice keyboard: each engine the code selects, from the
 * microphone (ShadowAudioRecord, paced like a real one) to the text committed in the field.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceInputTest {
    /**
     * Set as evnotec.said before a tap; the spoken words for comma and full stop in it must come
     * out as the marks in TYPED.
     */
    private static final String SAID = "你好逗号世界句号";
    private static final String TYPED = "你好，世界。";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;
    private SpeechStandIn speech;

    @Before
    public void microphoneAndServers() throws Exception {
        backend = BackendStandIn.startForApp();
        // The speech server is started against this backend, so it is stopped first in teardown.
        speech = SpeechStandIn.startForApp(backend);
        // Recording needs this permission granted before any engine opens the microphone.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // 16000 samples a second at 2 bytes each is 32000 bytes a second, or 32 bytes
                    // a millisecond, so a 3200-byte read sleeps 100 ms.
                    Thread.sleep(sizeInBytes / 32); // 16 kHz, 16-bit mono: real time, as a microphone delivers
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the recording thread can still see it and
                    // stop.
                    Thread.currentThread().interrupt();
                }
                // Reports the whole buffer as filled; its bytes stay as the caller passed them.
                return sizeInBytes;
            }
        });
        PolicyManager.INSTANCE.initSpeechSdk(app);
    }

    /**
     * Resets state that outlives a test: the system property, the shared audio source and the
     * static SVIP flag set by startAsSvip.
     */
    @After
    public void stopAll() throws Exception {
        System.clearProperty("evnotec.said");
        ShadowAudioRecord.clearSource();
        EvnotecIme.Companion.setSvip(false);
        // Stops the servers in the reverse of their start order.
        speech.stop();
        backend.stop();
    }

    /** Starts the input method with this engine set and opens the voice keyboard. */
    private ImeHarness startWith(String engine) {
        ImeHarness h = startOn(engine);
        // Switches from the starting keyboard to the voice keyboard, where the voice key lives.
        h.tap("语音");
        return h;
    }

    private ImeHarness startOn(String engine) {
        // commit() writes synchronously, so the engine choice is stored before the input method
        // starts and reads it.
        SharedPreferencesUtils.getSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_voice_input_engine_key), engine).commit();
        // Starts on the 26-key pinyin keyboard, which the vivo test expects the back key to return
        // to.
        ImeHarness h = ImeHarness.start("26");
        // Attached after start because the watcher needs the harness's field and input method.
        relaySelection(h);
        return h;
    }

    /** An installed system recognition service, set as the engine and started through the voice key. */
    private ImeHarness startWithSystemRecognizer() {
        // The engine preference is set to this package name, and the intent filter makes the
        // service answer RecognitionService.SERVICE_INTERFACE so it can be found as a recognizer.
        ComponentName service = new ComponentName("com.example.recognizer", "com.example.recognizer.Service");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        ImeHarness h = startWith("com.example.recognizer");
        // The first tap of the voice key starts listening; the tests then drive the shadow
        // recognizer directly.
        h.tap("语音输入");
        return h;
    }

    private ImeHarness startAsSvip(String engine) {
        // An SVIP account with a voice end date far ahead, signed in before the input method
        // starts.
        backend.addAccount("13800000000", "abc123", "svip");
        backend.setVoiceEndTime("13800000000", "2099-12-31");
        BackendRun.signIn(backend, "13800000000");
        ImeHarness h = startWith(engine);
        // Waits until the input method has learned the SVIP status, since the cloud engines are
        // refused without it.
        until(h, "SVIP", () -> EvnotecIme.Companion.isSvip());
        return h;
    }

    @Test
    public void vivoCommitsSpokenPunctuationAndUndoRemovesTheLastVoiceInput() {
        ImeHarness h = startWith("com.vivo.speechsdk.VOICE_INPUT");
        System.setProperty("evnotec.said", SAID);
        h.tap("语音输入");
        // The second result is appended after the first; undo then removes only that last voice
        // input.
        until(h, "the vivo result", () -> h.text().equals(TYPED));
        System.setProperty("evnotec.said", "再见");
        h.tap("语音输入");
        until(h, "the second result", () -> h.text().equals(TYPED + "再见"));
        h.tap("撤销");
        assertEquals(TYPED, h.text());
        // "的确的确": the character 确, named by a word it is in
        System.setProperty("evnotec.said", "的确的确");
        h.tap("语音输入");
        until(h, "the named character", () -> h.text().equals(TYPED + "确"));
        // The back key leaves the voice keyboard for the 26-key pinyin one.
        h.tap("返回");
        assertEquals(KeyboardType.KEYBOARD_PY_26, h.ime.getKeyboardManager().currentKeyboardType());
    }

    @Test
    public void longPressOfSpaceStartsVoiceInputBeforeTheVoiceKeyboardWasShown() {
        ImeHarness h = startOn("com.vivo.speechsdk.VOICE_INPUT");
        System.setProperty("evnotec.said", SAID);
        View space = h.key("空格");
        int[] xy = new int[2];
        space.getLocationInWindow(xy);
        // Centre of the space key in window coordinates, the frame the keyboard's touch events
        // use.
        float x = xy[0] + space.getWidth() / 2f, y = xy[1] + space.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        h.keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lets the main looper run queued work between press and lift, as time passing on a real
        // device would.
        h.idle();
        h.idle();
        h.idle();
        // The lift comes 600 ms after the press, so the press counts as long and starts voice
        // input instead of typing a space.
        h.keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y, 0));
        until(h, "the vivo result", () -> h.text().equals(TYPED));
        // only the lift that ended the long press types no space, not the next space of a hardware keyboard
        h.ime.onKeyDown(KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        assertEquals(TYPED + " ", h.text());
    }

    @Test
    public void huaweiHiaiCommitsWhatWasSaid() {
        PackageInfo hiai = new PackageInfo();
        hiai.packageName = "com.huawei.hiai";
        hiai.versionCode = 801000301;
        // Installs a package under the engine's name with this version code before that engine is
        // chosen.
        shadowOf(app.getPackageManager()).installPackage(hiai);
        ImeHarness h = startWith("com.huawei.hiai");
        System.setProperty("evnotec.said", SAID);
        h.tap("语音输入");
        until(h, "the HiAI result", () -> h.text().equals(TYPED));
    }

    @Test
    public void systemRecognizerCommitsItsResult() {
        ImeHarness h = startWithSystemRecognizer();
        Bundle partial = new Bundle();
        partial.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("你好")));
        // The shadow recognizer created for this listening session delivers the callbacks.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(partial);
        h.idle();
        assertEquals("", h.text()); // a partial result is not the result
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(SAID)));
        // Only the final results are committed, converted in the same way as the other engines'
        // results.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        h.idle();
        assertEquals(TYPED, h.text());
    }

    @Test
    public void systemRecognizerHearingNothingCommitsNothing() {
        ImeHarness h = startWithSystemRecognizer();
        // A bundle without RESULTS_RECOGNITION stands for hearing nothing: no text, and the voice
        // key returns to its idle label.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(new Bundle());
        h.idle();
        assertEquals("", h.text());
        assertEquals("语音输入", String.valueOf(h.key("语音输入").getText()));
    }

    @Test
    public void stoppingBeforeSpeechLeavesTheForeground() {
        ImeHarness h = startWithSystemRecognizer();
        // Listening runs the service in the foreground; a second tap before any speech must stop
        // it.
        assertFalse(shadowOf(h.ime).isForegroundStopped());
        h.tap("语音输入");
        assertTrue(shadowOf(h.ime).isForegroundStopped());
    }

    @Test
    public void systemRecognizerErrorEndsTheListening() {
        ImeHarness h = startWithSystemRecognizer();
        // The recognition manager is private, so reflection reaches it to fire onBeginningOfSpeech
        // directly.
        SpeechRecognitionManager recognizer = ReflectionHelpers.getField(h.ime.getVoiceInputManager(), "recognitionManager");
        recognizer.speechRecognitionListener.onBeginningOfSpeech();
        h.idle();
        h.key("说完了"); // the voice key's label while speech is heard
        // A network error after speech began must end the listening and restore the voice key's
        // idle label.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        h.idle();
        assertEquals("语音输入", String.valueOf(h.key("语音输入").getText()));
    }

    @Test
    public void qwenOverWebSocketForSvip() {
        ImeHarness h = startAsSvip("net.evnotec.qwen.VOICE_INPUT");
        System.setProperty("evnotec.said", SAID);
        h.tap("语音输入");
        until(h, "the Qwen result", () -> h.text().equals(TYPED));
    }

    @Test
    public void microphoneHeldElsewhereEndsTheListening() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Every read fails as if another app held the microphone.
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        // a minute of silence before the auto-stop, so only the failed read can end the listening
        SharedPreferencesUtils.getSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_voice_input_wait_time_key), "60").commit();
        ImeHarness h = startAsSvip("net.evnotec.qwen.VOICE_INPUT");
        h.tap("语音输入");
        // Nothing is committed and the key returns to idle once listening ends.
        until(h, "the listening to end", () -> !h.ime.getVoiceInputManager().isListening());
        assertEquals("语音输入", String.valueOf(h.key("语音输入").getText()));
        assertEquals("", h.text());
    }

    @Test
    public void saucOverWebSocketForSvip() {
        ImeHarness h = startAsSvip("net.evnotec.sauc");
        System.setProperty("evnotec.said", SAID);
        h.tap("语音输入");
        until(h, "the Sauc result", () -> h.text().equals(TYPED));
    }

    @Test
    public void cloudEngineWithoutSvipAsksToLogIn() {
        ImeHarness h = startWith("net.evnotec.qwen.VOICE_INPUT");
        h.tap("语音输入");
        // Without SVIP a cloud engine shows a dialog and never starts listening.
        EvnotecDialog dialog = (EvnotecDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(h.ime.getVoiceInputManager().isListening());
    }

    /**
     * Polls done until it holds, failing after 15 s with the field's text in the message. Each
     * round sleeps 20 ms of real time for background threads, then advances the main looper by 20
     * ms, so a 15 s wait is about 750 rounds.
     */
    private static void until(ImeHarness h, String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + ", field: " + h.text(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** What the framework does for an input method: hands each selection change of the field to onUpdateSelection. */
    private static void relaySelection(ImeHarness h) {
        Editable text = h.field.getText();
        // Spans the whole text with SPAN_INCLUSIVE_INCLUSIVE so the watcher stays attached as text
        // is inserted at either end.
        text.setSpan(new SpanWatcher() {
            // The last selection reported, kept so each callback can pass the previous values as
            // the old selection.
            private int start = Selection.getSelectionStart(text);
            private int end = Selection.getSelectionEnd(text);

            @Override
            public void onSpanChanged(Spannable s, Object what, int ostart, int oend, int nstart, int nend) {
                // A selection change always moves or resets SELECTION_END, so reacting only to it
                // reports each change once.
                if (what != Selection.SELECTION_END) {
                    return;
                }
                // The old values are copied before the fields are updated, since the posted lambda
                // runs later.
                int oldStart = start, oldEnd = end;
                start = Selection.getSelectionStart(s);
                end = Selection.getSelectionEnd(s);
                int newStart = start, newEnd = end;
                // Posted to the main looper so the input method hears of the change after the edit
                // finishes; -1 for both candidate bounds means no composing region.
                new Handler(Looper.getMainLooper()).post(() -> h.ime.onUpdateSelection(oldStart, oldEnd, newStart, newEnd, -1, -1));
            }

            @Override
            public void onSpanAdded(Spannable s, Object what, int start, int end) {
            }

            @Override
            public void onSpanRemoved(Spannable s, Object what, int start, int end) {
            }
        }, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }
}

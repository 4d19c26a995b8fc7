/*
 * Drives an Android SpeechRecognizer, either the system default or a chosen recognition service,
 * and passes its events on to a VoiceInputCallback. start builds the recognizer, its intent and
 * its listener on demand, then begins listening. A DelayHandler serves as an inactivity timer:
 * sound and results cancel or re-arm it, and when it fires it calls timeOut. A final result, an
 * error or a timeout calls reset, which destroys the recognizer so the next start builds a new
 * one. The listening flag follows start, stop, cancel and reset, not the engine's speech events.
 */
package net.evnotec.inputmethod.speech;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.evnotec.inputmethod.R;

import java.util.List;

import net.evnotec.inputmethod.utils.DelayHandler;
import net.evnotec.inputmethod.utils.LogUtils;

public class SpeechRecognitionManager implements SpeechRecognitionService {
    public final Context context;
    public final VoiceInputManager.VoiceInputCallback callback;
    public SpeechRecognizer speechRecognizer;
    public Intent recognizerIntent;
    public String packageName;
    public String serviceName;
    public boolean recognizerProducesFinalResults = false;
    /**
     * Inactivity timer; when it fires, timeOut stops the session and resets it.
     */
    public final DelayHandler<Object> stopListeningDelayHandler = new DelayHandler<Object>() {
        @Override
        public void handle(Object object) {
            timeOut();
        }
    };
    /**
     * Timer length in milliseconds; setTurnOffRecognitionDelayMs keeps it at 2000 or more.
     */
    public int turnOffRecognitionDelayMs = 5000;
    public boolean listening = false;
    public RecognitionListener speechRecognitionListener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle bundle) {
        }

        @Override
        public void onBeginningOfSpeech() {
            LogUtils.v("SpeechRecognitionManager", "onBeginningOfSpeech");
            callback.onBeginningOfSpeech();
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            // Any level above 0 dB cancels the pending timeout, while silence (rmsdB <= 0)
            // schedules it again. A run of silent samples therefore leads to timeOut unless a
            // louder sample clears the timer first.
            if (rmsdB > 0) {
                stopListeningDelayHandler.removeMessages();
            } else {
                stopListeningDelayHandler.delay(turnOffRecognitionDelayMs, null);
            }
            LogUtils.v("SpeechRecognitionManager", "onRmsChanged %s", String.valueOf(rmsdB));
            callback.onVolumeChange((int) rmsdB);
        }

        @Override
        public void onBufferReceived(byte[] bytes) {
        }

        @Override
        public void onEndOfSpeech() {
            // Clears the timer before stopping, so a timeout cannot fire after speech has already
            // ended.
            stopListeningDelayHandler.removeMessages();
            speechRecognizer.stopListening();
            callback.onEndOfSpeech();
        }

        @Override
        public void onError(int error) {
            LogUtils.e("SpeechRecognitionManager", "recognition error %d", error);
            stopListeningDelayHandler.removeMessages();
            // Only permission and busy errors show a toast. Every error resets, so the next start
            // builds a new recognizer, and ends the session for the caller.
            if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
                showToast(context, R.string.voice_input_no_mic_permissions);
            } else if (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
                speechRecognizer.stopListening();
                showToast(context, R.string.voice_input_many_requests);
            }
            reset();
            callback.onEndOfSpeech();
        }

        @Override
        public void onResults(Bundle results) {
            List<String> list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Passes the whole hypothesis list on; handleResult keeps only its first entry.
            handleResult(list, false);
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            List<String> list = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            handleResult(list, true);
        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }
    };

    /**
     * Stores only the context and callback. The recognizer itself is built later, by start or by
     * setRecognizeEngine.
     */
    public SpeechRecognitionManager(Context context, VoiceInputManager.VoiceInputCallback callback) {
        this.context = context;
        this.callback = callback;
        RecognitionUtils.getSupportedRecognitionService(context.getPackageManager());
    }

    public final void showToast(Context context, int textId) {
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Every result re-arms the timer first. Only a final result ends the session and is
     * delivered.
     */
    public final void handleResult(List<String> list, boolean isPartial) {
        stopListeningDelayHandler.removeMessages();
        stopListeningDelayHandler.delay(turnOffRecognitionDelayMs, null);
        // The flag is only ever set, never cleared.
        if (!isPartial) {
            recognizerProducesFinalResults = true;
        }
        // partial results are ignored; the final result holds the whole text
        if (isPartial) {
            return;
        }
        // End of speech is signalled, the timer cleared and the recognizer destroyed before the
        // text is delivered. A callback that calls start again therefore gets a new recognizer.
        callback.onEndOfSpeech();
        stopListeningDelayHandler.removeMessages();
        reset();
        String result = "";
        // Only the top hypothesis is used. A null or empty list delivers "", as the callback
        // takes no null.
        if (list != null && list.size() != 0) {
            result = list.get(0);
        }
        callback.onResult(result);
    }

    @Override
    public boolean isListening() {
        return listening;
    }

    public void setRecognizeEngine(String packageName) {
        // An unknown or disabled package shows a toast and changes nothing. Choosing the current
        // package again also does nothing. Any other choice destroys the old recognizer and at
        // once builds one bound to the chosen service.
        Pair<String, String> resultPair = RecognitionUtils.getRecognitionApp(packageName, context.getPackageManager());
        if (resultPair == null) {
            showToast(context, R.string.select_correct_engine_please);
            return;
        }
        if (!TextUtils.equals(this.packageName, packageName)) {
            this.packageName = packageName;
            this.serviceName = resultPair.second;
            reset();
            createSpeechObjects();
        }
    }

    @Override
    public void start(boolean autoStop) {
        // A null recognizer means first use or an earlier reset, so the recognizer, intent and
        // listener are all rebuilt.
        if (speechRecognizer == null) {
            createSpeechObjects();
        }
        // Set before startListening; if that throws a SecurityException, reset clears it again.
        listening = true;
        try {
            speechRecognizer.startListening(recognizerIntent);
        } catch (SecurityException e) {
            LogUtils.e("SpeechRecognitionManager", "start voice input err:%s", e.getMessage());
            showToast(context, R.string.voice_input_start_error);
            reset();
            return;
        }
        // With autoStop the timer runs from the start. The session then ends after the delay
        // unless sound or a result cancels or re-arms the timer.
        if (autoStop) {
            stopListeningDelayHandler.delay(turnOffRecognitionDelayMs, null);
        }
    }

    public void stop() {
        // The engine is stopped only when the recognizer and intent exist, but end of speech is
        // always reported, even with no recognizer.
        if (speechRecognizer != null && recognizerIntent != null && speechRecognitionListener != null) {
            listening = false;
            speechRecognizer.stopListening();
            stopListeningDelayHandler.removeMessages();
        }
        callback.onEndOfSpeech();
    }

    @Override
    public void speechFinished() {
        stop();
    }

    public void setTurnOffRecognitionDelayMs(int turnOffRecognitionDelayMs) {
        // Values below 2000 are raised to 2000, so 1500 becomes 2000 and 3000 stays 3000.
        this.turnOffRecognitionDelayMs = turnOffRecognitionDelayMs < 2000 ? 2000 : turnOffRecognitionDelayMs;
    }

    @Override
    public void cancel() {
        // Unlike stop, this drops the session without calling the callback at all.
        if (speechRecognizer != null && recognizerIntent != null && speechRecognitionListener != null) {
            listening = false;
            speechRecognizer.cancel();
            stopListeningDelayHandler.removeMessages();
        }
    }

    public void reset() {
        if (speechRecognizer != null) {
            // Detaches the listener first so the recognizer being torn down sends no more events;
            // exceptions from cancel or destroy are swallowed.
            speechRecognizer.setRecognitionListener(null);
            try {
                speechRecognizer.cancel();
                speechRecognizer.destroy();
            } catch (Exception e) {
            }
            speechRecognizer = null;
        }
        listening = false;
        // With the intent cleared, stop and cancel skip their engine calls until start rebuilds
        // the objects.
        recognizerIntent = null;
    }

    public final void createSpeechObjects() {
        // Order matters: the intent and listener are attached only after the recognizer exists.
        createSpeechRecognizer();
        createRecogIntent();
        setSpeechRecognitionListener();
    }

    public final void createSpeechRecognizer() {
        // An empty packageName, which stays so until setRecognizeEngine succeeds, selects the
        // system default recognizer.
        if (!TextUtils.isEmpty(packageName)) {
            ComponentName componentName = new ComponentName(packageName, serviceName);
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context, componentName);
        } else {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        }
        // Availability is checked after creation; the toast only warns, and the recognizer is kept
        // either way.
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.voice_input_no_voice_recognition_ability), Toast.LENGTH_SHORT).show();
        }
    }

    public final void createRecogIntent() {
        String pkgName = context.getPackageName();
        // Requests free-form language and partial results, so onPartialResults fires and keeps
        // re-arming the timer.
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, pkgName)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form")
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
    }

    public final void setSpeechRecognitionListener() {
        speechRecognizer.setRecognitionListener(speechRecognitionListener);
    }

    public final void timeOut() {
        // Runs when the timer expires. stop halts listening and reports end of speech, reset
        // destroys the recognizer, and end of speech is then reported once more.
        stop();
        reset();
        callback.onEndOfSpeech();
    }

}

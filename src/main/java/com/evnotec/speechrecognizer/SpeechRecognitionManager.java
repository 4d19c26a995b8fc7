/*
 * Drives Android's platform SpeechRecognizer for one caller: startListening builds the recognizer,
 * a free-form intent with partial results and the listener on first use, shows a VoicePopWindow
 * over the caller's input view and arms a silence timeout. The listener callbacks update the popup
 * volume, re-arm or clear the timeout, and on a final result or an error tear the recognizer down
 * through reset, so the next startListening creates a fresh one. The timeout handler, the
 * listening flag and speechRecognizer are shared by all of these paths. Results reach
 * ISpeechResultListener as onResult followed by onSpeechRecognizerFinish.
 */
package com.evnotec.speechrecognizer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evnotec.speechrecognizer.view.VoicePopWindow;

import java.util.List;

public class SpeechRecognitionManager implements PopupWindow.OnDismissListener{
    /**
     * Fires handleTimeout when nothing has cleared it within turnOffDelayMs; the paths that end a
     * session call removeMessages so a stale timeout cannot end the next one.
     */
    private final DelayHandler<Object> timeoutHandler = new DelayHandler<Object>() {

        @Override
        public void handle(Object obj) {
            handleTimeout();
        }
    };

    /**
     * Silence timeout in milliseconds, 5000 by default; setTurnOffRecognitionDelayMs keeps it at
     * RECOGNITION_MIN_TURN_OFF_DELAY_MS or more.
     */
    private int turnOffDelayMs = 5 * 1000;

    private static final int RECOGNITION_MIN_TURN_OFF_DELAY_MS = 2 * 1000;

    private final Context context;

    /**
     * The selected recognition engine.
     */
    private String enginePackage;

    /**
     * Service class name of the selected recognition engine.
     */
    private String engineService;

    /**
     * Whether speech recognition is currently running.
     */
    private boolean listening = false;

    private ISpeechResultListener resultListener;

    public Intent recognizerIntent;

    /**
     * Null until initRecognizer runs and again after reset; startListening treats null as the
     * signal to rebuild it.
     */
    public SpeechRecognizer speechRecognizer;

    private VoicePopWindow popWindow;
    public RecognitionListener speechRecognitionListener = new RecognitionListener() {

        @Override
        public void onBeginningOfSpeech() {
            popWindow.start();
        }

        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            // Clearing the timeout here keeps handleTimeout from firing after the session has
            // already ended.
            listening = false;
            timeoutHandler.removeMessages();
            speechRecognizer.stopListening();
            popWindow.stop();
            popWindow.dismiss();
        }

        @Override
        public void onError(int errorCode) {
            listening = false;
            timeoutHandler.removeMessages();
            // Only the missing-permission and busy codes get their own toast; any error code then
            // closes the popup and destroys the recognizer.
            if (errorCode == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
                showToast(context,
                        R.string.voice_commands_no_mic_permissions);
            } else if (errorCode == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
                speechRecognizer.stopListening();
                showToast(context, R.string.voice_commands_many_requests);
            }
            popWindow.stop();
            popWindow.dismiss();
            // reset sets speechRecognizer to null, so the next startListening goes through
            // initRecognizer.
            reset();
        }

        public void onEvent(int eventType, Bundle params) {
        }

        public void onPartialResults(Bundle partialResults) {
            // The list can be null when the key is missing. deliverResults only re-arms the
            // timeout for it.
            List<String> partResultsList = partialResults
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            deliverResults(partResultsList, true);
        }

        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onResults(Bundle resultsBundle) {
            List<String> finalResultsList = resultsBundle
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            deliverResults(finalResultsList, false);
        }

        public void onRmsChanged(float rmsdB) {
            // A positive level counts as sound and clears the pending timeout; silence queues
            // another delayed message without removing earlier ones, so the timeout fires
            // turnOffDelayMs after the first silent callback that follows sound.
            if (rmsdB > 0) {
                timeoutHandler.removeMessages();
            } else {
                timeoutHandler.delay(turnOffDelayMs, null);
            }
            // The dB value is truncated to an int for the popup's level meter.
            popWindow.setVolume((int)rmsdB);
        }
    };

    public SpeechRecognitionManager(Context ctx,
            ISpeechResultListener resultListener) {
        this.context = ctx;
        this.resultListener = resultListener;
        this.popWindow = new VoicePopWindow(ctx);
    }

    /**
     * stopListening runs before reset because it needs speechRecognizer and recognizerIntent,
     * which reset sets to null; the caller is then told the session ended with an empty string.
     */
    private void handleTimeout() {
        listening = false;
        stopListening();
        reset();
        resultListener.onSpeechRecognizerFinish("");
    }

    public void cancel() {
        // Does nothing unless recognizer, intent and listener all exist; unlike stopListening, the
        // popup is left as it is.
        if (speechRecognizer != null && recognizerIntent != null
                && speechRecognitionListener != null) {
            listening = false;
			speechRecognizer.cancel();
			timeoutHandler.removeMessages();
        }
    }

    public boolean isListening() {
        return listening;
    }

    public void reset() {
        // The listener is detached before cancel and destroy so callbacks from the old recognizer
        // are not routed to this manager.
        if (null != speechRecognizer) {
            speechRecognizer.setRecognitionListener(null);
            speechRecognizer.cancel();
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        listening = false;
        // With the intent cleared, cancel and stopListening skip the recognizer until
        // initRecognizer runs again.
        recognizerIntent = null;
    }

    public void setRecognizeEngine(String enginePackage) {
        final RecognitionApp app = RecognitionUtils.getRecognitionApp(enginePackage,
                context.getPackageManager());
        // An unknown or disabled package keeps the current engine and only shows a toast.
        if (app == null) {
           showToast(context, R.string.select_correct_engine_please);
           return;
       }
        // Choosing the engine already in use returns early, so a working recognizer is not
        // rebuilt.
        if (TextUtils.equals(this.enginePackage, enginePackage)) {
            return;
        }
        this.enginePackage = enginePackage;
        engineService = app.getServiceName();
        // The old recognizer is destroyed before a new one is bound to the chosen package and
        // engineService.
        reset();
        initRecognizer();
    }

    /**
     * Set the turn off delay for speech recognition service. Voice recognition
     * will be turned off if there is no sound and the delay is timed out.
     * The delay is at least two seconds.
     */
    public void setTurnOffRecognitionDelayMs(int turnOffDelayMs) {
        // For example, 1500 becomes 2000 while 3000 is kept.
        this.turnOffDelayMs = turnOffDelayMs < RECOGNITION_MIN_TURN_OFF_DELAY_MS ? RECOGNITION_MIN_TURN_OFF_DELAY_MS
                : turnOffDelayMs;
    }

    public void startListening() {
    	startListening(true);
    }

    public void stopListening() {
        if (speechRecognizer != null && recognizerIntent != null
                && speechRecognitionListener != null) {
            listening = false;
			speechRecognizer.stopListening();
			timeoutHandler.removeMessages();
        }
        // The popup is stopped and dismissed even when no recognizer exists.
        popWindow.stop();
        popWindow.dismiss();
    }
    private void initRecognizer() {
        createRecognizer();
        buildRecognizerIntent();
        attachRecognitionListener();
    }

    private void createRecognizer() {
        // With no engine chosen the system default recognition service is used; otherwise the
        // recognizer binds to the chosen package and service class.
        if (!TextUtils.isEmpty(this.enginePackage)) {
            ComponentName componentName = new ComponentName(
                    this.enginePackage, this.engineService);
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(
                    this.context, componentName);
        } else {
            speechRecognizer = SpeechRecognizer
                    .createSpeechRecognizer(this.context);
        }
        // Only a toast warns when no recognition service is available; the recognizer created
        // above is still used.
        if (!SpeechRecognizer.isRecognitionAvailable(this.context)) {
            Toast.makeText(
                    this.context,
                    this.context.getString(R.string.voice_commands_no_voice_recognition_ability),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void attachRecognitionListener() {
        speechRecognizer.setRecognitionListener(speechRecognitionListener);
    }
    
    @SuppressWarnings("deprecation")
	private void showPopWindow() {
		View inputView = resultListener.getInputView();
		// With no input view, or a GONE one, no popup appears, but startListening still starts
		// recognition.
		if (inputView == null || inputView.getVisibility() == View.GONE) {
			return;
		}
		popWindow.setTechnologyFromVisibility(View.GONE);
		// The popup is 200 px narrower than the input view and half its height plus 100 px, e.g. a
		// 1080x400 view gives 880x300.
		popWindow.setWidth(inputView.getWidth() - 200);
		popWindow.setHeight(inputView.getHeight() / 2 + 100);
		popWindow.showAtLocation(inputView, Gravity.CENTER, 0, 0);
		popWindow.start();
		popWindow.setOnDismissListener(this);
    	
    }

    public void startListening(boolean userInitiated) {
        // A null recognizer means first use or an earlier reset, so the recognizer, intent and
        // listener are built again.
        if (speechRecognizer == null) {
            initRecognizer();
        }
        showPopWindow();
        listening = true;
        speechRecognizer.startListening(recognizerIntent);
        // Arming the timeout at once ends a session that never hears sound after turnOffDelayMs.
        timeoutHandler.delay(turnOffDelayMs, null);
    }

    private void showToast(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    private void deliverResults(List<String> resultsList, boolean isPartialResults) {
    	// Removing before delaying leaves one pending timeout per result instead of stacking them.
    	timeoutHandler.removeMessages();
        timeoutHandler.delay(turnOffDelayMs, null);
        // A partial result only re-arms the timeout; the final result ends the session.
        if (isPartialResults) {
            return;
        }
        // For a final result the timeout is cleared and the recognizer destroyed before the
        // callbacks run, so a listener that calls startListening from them gets a fresh
        // recognizer.
        popWindow.endRecord();
        listening = false;
        timeoutHandler.removeMessages();
        reset();
        // A null or empty list is reported as "" to onResult, which appends it to the text so far,
        // and as null to the finish callback. Otherwise only the top candidate is passed on.
        if(null == resultsList || resultsList.isEmpty()){
        	resultListener.onResult("");
            resultListener.onSpeechRecognizerFinish(null);
        }else{
        	String result = resultsList.get(0);
            resultListener.onResult(result);
            resultListener.onSpeechRecognizerFinish(result);
        }
    }

    private void buildRecognizerIntent() {
        // EXTRA_PARTIAL_RESULTS asks the engine for onPartialResults callbacks, which here only
        // extend the timeout.
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
    }
	@Override
	public void onDismiss() {
	}
}

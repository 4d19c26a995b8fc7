/*
 * Wraps a Synthesizer behind one worker Handler. Public calls check state on the caller's thread
 * and post messages, and messageCallback runs them in queue order on the work looper. Status moves
 * from uninitialised to initialised when doInit succeeds, and to destroyed only when a destroy
 * message runs while initialised; status and synthesizer are volatile because both threads read
 * them. Init results go out through an InitDispatcher, and speak errors through a fresh
 * SynthesizeDispatcher. init must come first: until then workHandler is null and every other call
 * is dropped or answered with an error.
 */
package com.vivo.speechsdk.tts.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.api.SpeechSdk;
import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.common.utils.SessionUtils;
import com.vivo.speechsdk.common.utils.StringUtils;
import com.vivo.speechsdk.core.SpeechContext;
import com.vivo.speechsdk.core.tracker.EventTracker;
import com.vivo.speechsdk.engine.BaseEngine;
import com.vivo.speechsdk.engine.EngineManager;
import com.vivo.speechsdk.synthesis.Synthesizer;
import com.vivo.speechsdk.synthesis.dispatcher.InitDispatcher;
import com.vivo.speechsdk.synthesis.dispatcher.SynthesizeDispatcher;

public class TTSEngine extends BaseEngine<InitListener> implements ISynthesize {

    private static final String TAG = "TTSEngine";
    /**
     * Lifecycle values for status; doInit is the only place that sets STATUS_INIT, and the
     * ACTION_DESTROY case is the only place that sets STATUS_DESTROYED.
     */
    private static final int STATUS_UNINIT = 0;
    private static final int STATUS_INIT = 1;
    private static final int STATUS_DESTROYED = 2;
    public static final int ACTION_CONNECT = 100;
    /**
     * Message codes that messageCallback dispatches on the work looper.
     */
    private static final int ACTION_SPEAK = 100;
    private static final int ACTION_STOP = 101;
    private static final int ACTION_PAUSE = 102;
    private static final int ACTION_RESUME = 103;
    private static final int ACTION_INIT = 104;
    private static final int ACTION_DESTROY = 105;
    private static final int ACTION_UPLOAD_TEXT = 106;

    private static final int TIMEOUT_MS = 3000;

    /**
     * Built in doInit on the work thread but also read from caller threads; stays null until a
     * successful init and is reset to null when init fails.
     */
    private volatile Synthesizer synthesizer;
    /**
     * Bound to the module work looper with messageCallback; init creates it, and replaces it only
     * when its looper thread is no longer alive.
     */
    private Handler workHandler;
    private volatile int status = STATUS_UNINIT;
    /**
     * Created on the first init and kept afterwards, so its looper is chosen once: the SDK
     * callback looper, or null if the SDK was not yet initialised at that moment.
     */
    private volatile InitDispatcher initDispatcher;
    /**
     * Listener from the latest speak call; speakInternal reads it when the queued request runs,
     * not when it was queued, and reportSpeakError delivers to it.
     */
    private ISynthesizeProListener synthesizeProListener;
    /**
     * Set only by the ISynthesizeListener overload of speak and read by proCallbackAdapter.
     */
    private ISynthesizeListener synthesizeListener;

    /**
     * 创建TTS对象
     *
     * @return 引擎对象
     */
    public static TTSEngine createEngine() {
        return new TTSEngine();
    }

    private TTSEngine() {

    }

    /**
     * Runs on the work thread for ACTION_INIT. Each early exit reports through initDispatcher and
     * leaves status unchanged, and an init that arrives after a success only reports success
     * again.
     */
    private void doInit(Bundle initParams) {

        if (!SpeechSdk.isInit()) {
            initDispatcher.onError(new SpeechError(20002));
            return;
        }

        if (initParams == null) {
            initDispatcher.onError(new SpeechError(30003));
            return;
        }
        if (status == STATUS_INIT) {
            initDispatcher.onSuccess();
            LogUtil.d(TAG, "already init success status " + status);
            return;
        }
        EventTracker.getInstance().track(initParams, "tts_init");
        // The engine id is written into the caller's own Bundle before that Bundle goes to
        // synthesizer.init.
        initParams.putInt("key_engine_hash_code", getId());
        synthesizer = new Synthesizer.Builder()
                .setLooper(ModuleManager.getInstance().workLooper())
                .setEngine(this).build();
        int initResultCode = synthesizer.init(initParams);

        LogUtil.d(TAG, "tts init result code " + initResultCode + " status " + status);
        // A non-zero code means failure: the half-built synthesizer is destroyed and dropped, and
        // the code becomes the SpeechError, so a result of 5 is reported as SpeechError(5).
        if (initResultCode != 0) {
            status = STATUS_UNINIT;
            synthesizer.destroy();
            synthesizer = null;
            initDispatcher.onError(new SpeechError(initResultCode));
        } else {
            status = STATUS_INIT;
            initDispatcher.onSuccess();
        }
    }

    /**
     * False when the handler does not exist yet or its looper thread has ended; pause, resume,
     * stop, speak, uploadText and destroy all check this before posting.
     */
    private boolean isWorkThreadAlive() {
        if (workHandler == null) return false;
        if (workHandler.getLooper() == null) return false;
        if (workHandler.getLooper().getThread() == null) return false;
        return workHandler.getLooper().getThread().isAlive();

    }

    @Override
    public void destroy() {
        super.destroy();
        if (isWorkThreadAlive()) {
            Message msg = Message.obtain();
            msg.what = ACTION_DESTROY;
            // drop everything still queued and tear down first
            workHandler.removeCallbacksAndMessages(null);
            workHandler.sendMessageAtFrontOfQueue(msg);
        }

        EngineManager.getInstance().unregister(this);
    }

    @Override
    public void doAction(final int action, final Bundle params) {
        if (!(isInit() && synthesizer != null)) return;
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (synthesizer == null) return;
                synthesizer.doAction(action, params);
            }
        });

    }

    @Override
    public Bundle getSupportSpeakers() {
        LogUtil.d(TAG, "getSupportSpeakers state | " + status);
        return isInit() && synthesizer != null ? synthesizer.getSupportSpeakers() : null;
    }

    @Override
    public void init(Bundle params, InitListener listener) {
        super.init(params, listener);
        LogUtil.i(TAG, StringUtils.concat("TTSEngine init SpeechSdk VERSION ",
                "5.2.5.31", " BUILD ", "241126_be4a67f2"));
        if (initDispatcher == null) {
            initDispatcher = new InitDispatcher(SpeechSdk.isInit() ?
                    ModuleManager.getInstance().getSpeechContext().getCallbackLooper() : null);
        }
        if (!isWorkThreadAlive())
            workHandler = new Handler(ModuleManager.getInstance().workLooper(),
                    messageCallback);
        initDispatcher.setListener(listener);
        // Already initialised: success is reported at once and nothing is queued.
        if (status == STATUS_INIT) {
            initDispatcher.onSuccess();
            return;
        }
        EngineManager.getInstance().register(this);
        // Only one init request stays queued; a newer call replaces a pending one along with its
        // params.
        workHandler.removeMessages(ACTION_INIT);
        workHandler.obtainMessage(ACTION_INIT, params).sendToTarget();
    }

    @Override
    public boolean isDestroy() {
        return status == STATUS_DESTROYED;
    }

    @Override
    public boolean isInit() {
        return status == STATUS_INIT;
    }

    @Override
    public boolean isSpeaking() {
        return synthesizer != null && synthesizer.isSpeaking();
    }

    @Override
    public void pause() {
        if (isInit() && isWorkThreadAlive()) {
            workHandler.removeMessages(ACTION_PAUSE);
            Message msg = Message.obtain();
            msg.what = ACTION_PAUSE;
            workHandler.sendMessageAtFrontOfQueue(msg);
        }
    }

    @Override
    public void resume() {
        if (isInit() && isWorkThreadAlive()) {
            // At most one resume waits at a time.
            workHandler.removeMessages(ACTION_RESUME);
            // a pending pause must run before this resume
            if (workHandler.hasMessages(ACTION_PAUSE)) {
                // A normal send places resume at the tail, behind the pause at the front: a queue
                // of [PAUSE, SPEAK] becomes [PAUSE, SPEAK, RESUME].
                workHandler.sendEmptyMessage(ACTION_RESUME);
            } else {
                Message msg = Message.obtain();
                msg.what = ACTION_RESUME;
                workHandler.sendMessageAtFrontOfQueue(msg);
            }
        }
    }

    @Override
    public int speak(Bundle params, ISynthesizeProListener listener) {
        int reqId = SessionUtils.generateReqId();
        this.synthesizeProListener = listener;
        if (!isInit() || !isWorkThreadAlive()) {
            reportSpeakError(30001, reqId);
            return 0;
        }
        EventTracker.getInstance().track(params, "tts_start");
        // Only the latest queued speak is kept; an older request still waiting is removed without
        // any callback.
        workHandler.removeMessages(ACTION_SPEAK);
        // reqId travels in arg1 and the bundle in obj; the ACTION_SPEAK case reads them back from
        // there.
        workHandler.obtainMessage(ACTION_SPEAK, reqId, 0, params).sendToTarget();
        return 0;
    }

    @Override
    public void stop() {
        if (isInit() && isWorkThreadAlive()) {
            if (workHandler.hasMessages(ACTION_SPEAK)) {
                workHandler.sendEmptyMessage(ACTION_STOP);
            } else if (!workHandler.hasMessages(ACTION_DESTROY)) {
                workHandler.removeCallbacksAndMessages(null);
                Message msg = Message.obtain();
                msg.what = ACTION_STOP;
                workHandler.sendMessageAtFrontOfQueue(msg);
            } else {
                LogUtil.w(TAG, "has other action drop this action");
            }
        }
    }

    @Override
    public void uploadText(String text) {
        if (isInit() && isWorkThreadAlive()) {
            workHandler.removeMessages(ACTION_UPLOAD_TEXT);
            workHandler.obtainMessage(ACTION_UPLOAD_TEXT, text).sendToTarget();
        }
    }

    @Override
    public String getVersion() {
        return "5.2.5.31";
    }


    /**
     * Builds a one-off SynthesizeDispatcher for the current synthesizeProListener and sends
     * onError, then onEnd, with the same reqId. It serves both calls rejected before queueing and
     * speak failures on the work thread; a null SpeechContext gives the dispatcher a null looper.
     */
    private void reportSpeakError(int ret, int reqId) {
        SpeechContext speechContext = ModuleManager.getInstance().getSpeechContext();
        SynthesizeDispatcher dispatcher = new
                SynthesizeDispatcher(speechContext == null ? null : speechContext.getCallbackLooper(), synthesizeProListener);
        dispatcher.onError(new SpeechError(ret), reqId);
        dispatcher.onEnd(reqId);
    }

    /**
     * Runs each queued action in order on the work thread. Returning false lets the Handler fall
     * through to its own handleMessage, which is empty because Handler is not subclassed here.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            LogUtil.i(TAG, "handleMessage what " + message.what + " mStatus = " + status);
            switch (message.what) {
                case ACTION_INIT: {
                    doInit((Bundle) message.obj);
                    break;
                }
                case ACTION_DESTROY: {
                    // Destroy acts only from STATUS_INIT; in any other status it leaves status and
                    // synthesizer untouched.
                    if (status == STATUS_INIT) {
                        status = STATUS_DESTROYED;
                        synthesizer.destroy();
                    }
                    break;
                }
                case ACTION_SPEAK: {
                    speakInternal((Bundle) message.obj, message.arg1);
                    break;
                }
                case ACTION_UPLOAD_TEXT: {
                    // These cases re-check state because status may have changed since the message
                    // was queued.
                    if (synthesizer != null && isInit())
                        synthesizer.uploadText((String) message.obj);
                    break;
                }
                case ACTION_STOP: {
                    if (synthesizer != null && isInit())
                        synthesizer.stop();
                    break;
                }
                case ACTION_PAUSE: {
                    if (synthesizer != null && isInit())
                        synthesizer.pause();
                    break;
                }
                case ACTION_RESUME: {
                    if (synthesizer != null && isInit())
                        synthesizer.resume();
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Stores the simpler listener and speaks through proCallbackAdapter. Because
     * synthesizeProListener then becomes the adapter, an earlier ISynthesizeProListener stops
     * receiving callbacks.
     */
    public int speak(Bundle param, ISynthesizeListener listener) {
        this.synthesizeListener = listener;
        speak(param, proCallbackAdapter);
        return 0;
    }

    private void speakInternal(Bundle params, int reqId) {
        // Preset so that a call on an uninitialised engine reports the same code speak uses when
        // it rejects a call.
        int ret = 30001;
        if (isInit()) {
            // Writes the request id into the caller's bundle, and adds a trace id only when the
            // caller has not set one.
            params.putInt("key_request_id", reqId);
            if (!params.containsKey("key_trace_id"))
                params.putString("key_trace_id", SessionUtils.generateTraceId(getId()));
            ret = synthesizer.speak(params, synthesizeProListener);
        }
        if (ret != 0) {
            reportSpeakError(ret, reqId);
            LogUtil.w(TAG, "start speak error " + ret);
        }
    }

    /**
     * Drops reqId, bufferId and progressType where the simpler listener has no slot for them; each
     * callback does nothing while synthesizeListener is null.
     */
    private final ISynthesizeProListener proCallbackAdapter =
            new ISynthesizeProListener() {

                @Override
                public void onBufferProgress(int reqId, int beginPos, int endPos, byte[] info, int bufferId) {
                    if (synthesizeListener != null) {
                        synthesizeListener.onBufferProgress(reqId, beginPos, endPos, info);
                    }
                }

                @Override
                public void onEnd(int reqId) {
                    if (synthesizeListener != null) {
                        synthesizeListener.onEnd();
                    }
                }

                @Override
                public void onError(SpeechError error, int reqId) {
                    if (synthesizeListener != null) {
                        synthesizeListener.onError(error);
                    }
                }

                @Override
                public void onEvent(int reqId, Bundle params, int bufferId) {
                    if (synthesizeListener != null) {
                        synthesizeListener.onEvent(reqId, params);
                    }
                }

                @Override
                public void onPlayCompleted(int reqId) {
                    if (synthesizeListener != null) {
                        synthesizeListener.onPlayCompleted();
                    }
                }

                @Override
                public void onPlayProgress(int reqId, int beginPos, int endPos, int progressType) {
                    if (synthesizeListener != null) {
                        // progressType is not passed on, so the simpler listener cannot tell
                        // progress kinds apart.
                        synthesizeListener.onPlayProgress(reqId, beginPos, endPos);
                    }
                }

                @Override
                public void onSpeakBegin(int reqId) {
                    if (synthesizeListener != null) {
                        synthesizeListener.onSpeakBegin();

                    }
                }

                @Override
                public void onSpeakPaused(int reqId) {
                    if (synthesizeListener != null) {
                        synthesizeListener.onSpeakPaused();
                    }

                }

                @Override
                public void onSpeakResumed(int reqId) {
                    if (synthesizeListener != null) {
                        synthesizeListener.onSpeakResumed();
                    }

                }
            };

}

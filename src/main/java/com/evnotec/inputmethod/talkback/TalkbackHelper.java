/*
 * Wraps a TalkbackConnector in a process-wide singleton that speaks text, plays named sounds,
 * switches touch exploration on and off, and keeps a snapshot of clipboard strings read from the
 * connector. Init failures reported to the connector's listener go to UIHandler, which merges them
 * into one delayed reconnect that replaces the connector with a fresh one. Starting and stopping
 * touch exploration each retry once after 500 ms on a nonzero result and announce the change by
 * broadcast. A successful stop refreshes the clipboard snapshot that getClipboardData exposes, and
 * system clipboard changes are passed on to the connector.
 */
package com.evnotec.inputmethod.talkback;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TalkbackHelper {
    private static final String TAG = "TalkbackHelper";
    public static final String ACTION_TOUCH_EXPLORATION_START = "net.evnotec.talkback.action_touch_exploration_start";
    public static final String ACTION_TOUCH_EXPLORATION_STOP = "net.evnotec.talkback.action_touch_exploration_stop";
    private static final int QUEUE_MODE_INTERRUPT = 0;
    private static final int QUEUE_MODE_UNINTERRUPTIBLE = 2;
    private static final int QUEUE_MODE_QUEUE = 1;
    private static final int MSG_CLIP_DATA = 1003;
    private static final int FLAGS_FORCE_FEEDBACK = 0x00001000;
    private static TalkbackHelper instance;
    private final List<String> clipItems = new ArrayList<>();
    /**
     * Any nonzero init status schedules a reconnect, and reconnect builds the new connector with
     * this same listener, so a connector that keeps failing is retried every 2 seconds until one
     * reports status 0.
     */
    private final TalkbackConnector.OnInitListener connectorInitListener = new TalkbackConnector.OnInitListener() {
        @Override
        public void onInit(int status) {
            if (status != 0) {
                handler.scheduleReconnect();
            }
        }
    };
    AccessibilityManager accessibilityManager;
    UIHandler handler;
    private Context context;
    private TalkbackConnector connector;
    public static boolean sVerify = false;

    private TalkbackHelper() {}

    private TalkbackHelper(Context context) {
        this.context = context;
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The handler is created before the connector because the init listener calls
        // handler.scheduleReconnect and needs a handler to exist once the connector can report.
        handler = new UIHandler(this);
        connector = new TalkbackConnector(context, connectorInitListener);
        ClipboardManager clipManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Registered once per helper, and the private constructors are only reached through
        // getInstance, so the process has a single such listener; the null check covers the moment
        // in reconnect when the old connector has been cleared.
        clipManager.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {

            @Override
            public void onPrimaryClipChanged() {
                if (connector != null) {
                    connector.onPrimaryClipChanged();
                }
            }
        });
    }

    /**
     * Only the first call's context is kept; contexts passed to later calls are ignored.
     */
    public static synchronized TalkbackHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TalkbackHelper(context);
        }
        return instance;
    }

    /**
     * Shuts the old connector down before replacing it, so two live connections never overlap.
     */
    private void reconnect() {
        if (connector != null) {
            connector.shutdown();
            connector = null;
        }
        connector = new TalkbackConnector(context, connectorInitListener);
    }

    /**
     * Does not connect right away: it queues the 2 second reconnect and does nothing if one is
     * already pending.
     */
    public void bindService() {
        handler.scheduleReconnect();
    }

    /**
     * Leaves the shut-down connector in the field; a later scheduled reconnect replaces it.
     */
    public void disconnectedConnection() {
        connector.shutdown();
    }

    private void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        // Tags the broadcast with this app's package name so receivers can tell who sent it.
        intent.putExtra(Intent.EXTRA_PACKAGE_NAME, context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Returns the internal list itself, so a caller holding it sees later refreshes from
     * updateClipboardData.
     */
    public synchronized List<String> getClipboardData() {
        return clipItems;
    }

    /**
     * Clears first, so a null array from the connector leaves an empty snapshot; null and empty
     * entries are dropped, e.g. {"a", "", null, "b"} gives ["a", "b"].
     */
    private synchronized void updateClipboardData() {
        this.clipItems.clear();
        String[] datas = connector.getClipData();
        if (datas == null) {
            return;
        }
        List<String> data = new ArrayList<String>();
        for (String clipData : datas) {
            if (TextUtils.isEmpty(clipData)) {
                continue;
            }
            data.add(clipData);
        }
        clipItems.addAll(data);
    }

    public void playAudio(String key) {
        connector.playAudio(key);
    }

    /**
     * Returns false without speaking while the connector is not connecting; true selects interrupt
     * mode (0), false uninterruptible mode (2), and force-feedback is always set.
     */
    public boolean speak(String text, boolean interrupt, String key, int hapticPattern) {
        if (!connector.isConnecting()) {
            return false;
        }

        int flags = FLAGS_FORCE_FEEDBACK;

        connector.speak(text, interrupt ? QUEUE_MODE_INTERRUPT : QUEUE_MODE_UNINTERRUPTIBLE,
                flags, key, hapticPattern);
        return true;
    }

    /**
     * Unlike speak, this skips the connecting check; wait true selects interrupt mode, false
     * uninterruptible.
     */
    public void speakWithInterrupt(String text, boolean wait) {
        int flags = FLAGS_FORCE_FEEDBACK;
        connector.speak(text, wait ? QUEUE_MODE_INTERRUPT : QUEUE_MODE_UNINTERRUPTIBLE, flags, null, 0);
    }

    public void speakWithInterrupt(String text) {
        speakWithInterrupt(text, true);
    }

    /**
     * The start broadcast goes out whatever the first attempt returns; a nonzero result gets one
     * retry on the handler 500 ms later, and that retry's result is not checked.
     */
    public void startTouchExploration() {
        int ret = connector.startTouchExploration();
        sendBroadcast(ACTION_TOUCH_EXPLORATION_START);
        if (ret != 0) {
            handler.postDelayed(() -> {
                connector.startTouchExploration();
            }, 500);
        }
    }

    public void stopTouchExploration() {
        int ret = -1;
        try {
            ret = connector.stopTouchExploration();
            sendBroadcast(ACTION_TOUCH_EXPLORATION_STOP);
            if (ret != 0) {
                try {
                    // Blocks the calling thread for the retry delay, unlike the posted retry in
                    // startTouchExploration.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                ret = connector.stopTouchExploration();
            }
        } finally {
            // Only an attempt that returned 0, first or retry, refreshes the clipboard. An
            // exception thrown by the connector leaves the previous snapshot in place.
            if (ret == 0) {
                updateClipboardData();
            }
        }
    }

    /**
     * Holds the helper weakly so queued reconnect messages do not keep it reachable; the
     * no-argument Handler constructor binds to the looper of the thread that builds the helper.
     */
    private static class UIHandler extends Handler {
        private WeakReference<TalkbackHelper> helperRef;

        public UIHandler(TalkbackHelper helper) {
            this.helperRef = new WeakReference<TalkbackHelper>(helper);
        }

        public void scheduleReconnect() {
            // Message 10 is the reconnect; checking for a pending one merges repeated failures
            // into a single attempt.
            if (!hasMessages(10)) {
                sendEmptyMessageDelayed(10, 2000L);
            }
        }


        @Override
        public void handleMessage(Message msg) {
            TalkbackHelper helper = helperRef.get();
            if (helper == null) {
                return;
            }

            switch (msg.what) {
                case 10:
                    helper.reconnect();
                    break;
                case MSG_CLIP_DATA:
                    Bundle data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    break;
                default:
                    break;
            }
        }

    }
}

/*
 * A broadcast receiver that binds the talkback helper's service when it receives the
 * SoundBack-connected action.
 */
package com.evnotec.inputmethod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnotec.inputmethod.talkback.TalkbackHelper;

/**
 * 收到 SoundBack 已连接广播后绑定服务的接收器
 */
public class SoundBackConnectedReceiver extends BroadcastReceiver {

    public static final String ACTION_SOUNDBACK_CONNECTED = "evnotec.intent.action.SOUNDBACK_CONNECTED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (intent.getAction().equals(ACTION_SOUNDBACK_CONNECTED)) {
            TalkbackHelper.getInstance(context).bindService();
        }
    }
}

/*
 * Reacts to screen and unlock broadcasts for the input method: when the screen turns off while the
 * input view is shown it calls startTB on the ImeServiceManager, and when the user unlocks with
 * the view shown it calls stopTB. Screen-on broadcasts change nothing.
 */
package com.evnotec.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnotec.inputmethod.process.ImeServiceManager;

public class ScreenBroadcastReceiver extends BroadcastReceiver {
    private ImeServiceManager imeServiceManager;
    private String action = null;

    /**
     * The manager comes through the constructor, so the receiver must be registered in code rather
     * than declared in a manifest.
     */
    public ScreenBroadcastReceiver(ImeServiceManager imeServiceManager) {
        this.imeServiceManager = imeServiceManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // nothing to do when the screen turns on
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (imeServiceManager.isInputViewShown()) {
                imeServiceManager.startTB();
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            if (imeServiceManager.isInputViewShown()) {
                imeServiceManager.stopTB();
            }
        }
    }
}

/*
 * Entry screen that sends the user through setup and leaves for EvnotecSettingsActivity once this
 * input method is active. The agreement comes first, through AgreementActivity with request code
 * 100. Then a two-step wizard follows: step one opens the system input method settings so the user
 * can enable the method, and step two opens the input method picker so the user can select it. The
 * state is checked in onCreate, in onActivityResult and again each time the window gains focus, so
 * coming back from system settings or the picker moves the wizard forward. WeakHandler posts the
 * delayed hint toasts, and stepOneView and stepTwoView are assigned only in showWizardActivity.
 */
package com.evnotec.inputmethod;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotec.inputmethod.process.Environment;
import com.evnotec.inputmethod.setting.Settings;
import net.evnotec.inputmethod.utils.ImeServiceHelper;

import java.lang.ref.WeakReference;

/**
 * The main activity of the app.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Holds the activity only weakly, so a pending delayed message does not keep a destroyed
     * activity in memory. Only message code 1 is handled, and its obj's toString() becomes the
     * toast text.
     */
    private static class WeakHandler extends Handler {
        WeakReference<MainActivity> activityRef = null;

        public WeakHandler(MainActivity activity) {
            super();
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = this.activityRef.get();
            // Drops the message if the activity has already been collected or is finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == 1) {
                Toast.makeText(activity.getApplicationContext(), msg.obj
                        .toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private WeakHandler handler;
    private TextView stepOneView;

    private TextView stepTwoView;

    private void openSettingsActivity() {
        final Intent settingsIntent = new Intent(this, EvnotecSettingsActivity.class);
        // SINGLE_TOP plus CLEAR_TOP reuses a settings instance already in the stack and clears
        // what lies above it. finish() then removes this screen, so Back does not return to the
        // wizard.
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(settingsIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Request 100 is the agreement screen. Any other outcome, such as a cancelled or declined
        // agreement, closes this activity.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (ImeServiceHelper.isOurInputMethodInUse(this)) {
                openSettingsActivity();
            } else {
                showWizardActivity();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_step1:
                Intent intent = new Intent();
                // Open the system input method settings
                if (Environment.getInstance().getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                    intent.setAction("android.settings.INPUT_METHOD_SETTINGS");
                } else {
                    intent.setAction("android.intent.action.MAIN");
                    intent.setComponent(new ComponentName(
                            "com.android.settings",
                            "com.android.settings.LanguageSettings"));
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // The hint toast is posted 500 ms after the settings screen is launched. onDestroy
                // removes it if this activity is torn down first.
                Message msg = handler.obtainMessage(1, getString(R.string.wizard_toast_activate));
                handler.sendMessageDelayed(msg, 500);
                break;
            case R.id.text_step2:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Step two lets the user switch the current input method to this one. When the
                // picker closes, focus returns and onWindowFocusChanged checks the state again.
                imm.showInputMethodPicker();

                Message msg1 = handler.obtainMessage(1, getString(R.string.wizard_toast_update));
                handler.sendMessageDelayed(msg1, 500);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gets the handler to process the message.
        handler = new WeakHandler(this);
        // Until the agreement has been accepted, nothing is shown here. onWindowFocusChanged
        // starts AgreementActivity once the window gains focus.
        if (Settings.isAgreementAccept()) {
            // Skip the wizard if the input method is already in use.
            if (ImeServiceHelper.isOurInputMethodInUse(this)) {
                openSettingsActivity();
            } else {
                showWizardActivity();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes all pending messages in the handler's message queue to
        // prevent crash.
        handler.removeMessages(1);
        handler = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus gain and checks the states in order. Not accepted opens the
        // agreement; not enabled makes only step one active; in use leaves for settings; enabled
        // but not selected makes only step two active.
        if (hasFocus) {
            if (!Settings.isAgreementAccept()) {
                // The agreement must be accepted first.
                Intent intent = new Intent(this, AgreementActivity.class);
                startActivityForResult(intent, 100);
            } else if (!ImeServiceHelper.isOurInputMethodEnabled(this)) {
                stepOneView.setEnabled(true);
                stepTwoView.setEnabled(false);

                stepOneView.setFocusable(true);

                stepTwoView.setFocusable(false);
            } else if (ImeServiceHelper.isOurInputMethodInUse(this)) {
                openSettingsActivity();
            } else {
                stepTwoView.setEnabled(true);
                stepOneView.setEnabled(false);
                stepOneView.setFocusable(false);
                stepTwoView.setFocusable(true);
            }
        }
    }


    /**
     * Inflates the wizard layout and sends clicks on both steps to onClick. It is called from
     * onCreate and onActivityResult when the input method is not yet in use.
     */
    public void showWizardActivity() {
        setContentView(R.layout.activity_main);
        stepOneView = (TextView) findViewById(R.id.text_step1);
        stepOneView.setOnClickListener(this);
        stepTwoView = (TextView) findViewById(R.id.text_step2);
        stepTwoView.setOnClickListener(this);
    }
}

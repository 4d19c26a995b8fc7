/*
 * Shows the agreement screen. Three links open WebViewActivity pages, and accepting stores the
 * choice in Settings and returns RESULT_OK. Declining or pressing back asks for confirmation
 * before closing the activities registered in ActivityUtils.
 */
package com.evnotec.inputmethod;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.evnotec.inputmethod.setting.Settings;

public class AgreementActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.app_agreement) {
            startActivity(WebViewActivity.intentForAppAgreement(v.getContext()));
        } else if (id == R.id.privacy_policy) {
            startActivity(WebViewActivity.intentForPrivatePolicy(v.getContext()));
        } else if (id == R.id.permissions) {
            startActivity(WebViewActivity.intentForPermissions(v.getContext()));
        } else if (id == R.id.cancel) {
            showExitDialog();
        } else if (id == R.id.ok) {
            // The acceptance is saved before setResult and finish, so the stored flag is already
            // set when the caller receives RESULT_OK.
            Settings.setAgreementAccept(true);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView; calling it after content has been added
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_agreement);

        findViewById(R.id.app_agreement).setOnClickListener(this::onClick);
        findViewById(R.id.privacy_policy).setOnClickListener(this::onClick);
        findViewById(R.id.permissions).setOnClickListener(this::onClick);
        findViewById(R.id.cancel).setOnClickListener(this::onClick);
        findViewById(R.id.ok).setOnClickListener(this::onClick);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes back, so the default handling that would finish this
            // activity does not run and the dialog decides instead.
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void showExitDialog() {
        // setCancelable(false) means only the two buttons close the dialog. OK dismisses it and
        // then closes every registered activity; Cancel leaves the agreement screen open.
        new AlertDialog.Builder(this)
                .setMessage("如果您不同意协议条款，我们将无法正常为您提供读屏服务，请确定要退出吗？")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    exitApp();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }

    private void exitApp() {
        ActivityUtils.finishAll();
    }
}

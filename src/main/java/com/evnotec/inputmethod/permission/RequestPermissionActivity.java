/*
 * Activity that asks the system for the permissions passed in its launch extras under
 * RequestPermissionKey.KEY_PERMISSIONS, and then closes itself. onCreate reads the array, and the
 * first onResume sends one request with code 101. onRequestPermissionsResult then shows a failure
 * toast for each denied record, contacts or phone permission and finishes. The requested flag
 * keeps later resumes from asking again, so each launch sends at most one request.
 */
package com.evnotec.inputmethod.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.evnotec.inputmethod.base.R;
import com.evnotec.util.log.Logging;

@SuppressWarnings("deprecation")
public class RequestPermissionActivity extends Activity {
    /**
     * Permissions to request, taken from the launch extras; it stays null when the intent carries
     * no extras.
     */
    private String[] permissions;
    /**
     * Set on the first onResume so the request goes out only once, even though the activity is
     * resumed again after the system prompt closes.
     */
    private boolean requested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            permissions = extras.getStringArray(RequestPermissionKey.KEY_PERMISSIONS);
        }

        if (Logging.isDebugLogging()) {
            Logging.i("RequestPermissionActivity", "onCreate");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        // An empty or missing result, which the system can deliver when a request is interrupted,
        // is ignored, and the activity is not finished here.
        if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            // 101 is the code this activity passes to requestPermissions in onResume; any other
            // code goes to the default handling.
            case 101: {
                // Only index 0 picks the branch, so the order of the array passed in by the helper
                // decides which toasts can appear.
                if (permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getApplicationContext(), R.string.request_record_permission_failed_toast_tip, Toast.LENGTH_SHORT).show();
                    }
                } else if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                } else if (permissions[0].equals(Manifest.permission.READ_CONTACTS)) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getApplicationContext(), R.string.request_contacts_permission_failed_toast_tip, Toast.LENGTH_SHORT).show();
                    }
                    // Contacts and phone can be requested together, contacts first. The second
                    // result is checked only when exactly two results came back and index 1 is the
                    // phone permission.
                    if (grantResults.length == 2 && permissions[1].equals(Manifest.permission.READ_PHONE_STATE)) {
                        if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(getApplicationContext(), R.string.request_phone_permission_failed_toast_tip, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (permissions[0].equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getApplicationContext(), R.string.request_phone_permission_failed_toast_tip, Toast.LENGTH_SHORT).show();
                    }
                }
                // Finishes after any result for code 101, whether granted or denied, so the
                // activity never stays open after answering.
                finish();
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    @TargetApi(24)
    protected void onResume() {
        super.onResume();

        if (Logging.isDebugLogging()) {
            Logging.i("RequestPermissionActivity", "onResume");
        }
        // There is nothing to ask for, for example because no extras were supplied, so the
        // activity closes at once instead of issuing an empty request.
        if (permissions == null || permissions.length <= 0) {
            finish();
            return;
        }
        if (!requested) {
            requested = true;
            requestPermissions(permissions, 101);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && super.isInMultiWindowMode()) {
            finish();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        if (Logging.isDebugLogging()) {
            Logging.i("RequestPermissionActivity", "onStop");
        }
    }
}

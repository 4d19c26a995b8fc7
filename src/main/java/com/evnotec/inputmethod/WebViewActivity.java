/*
 * Shows a web page in a WebView, preferring the remote URL carried as the intent's data and
 * falling back to a bundled local file. When the main page fails to load, CustomWebViewClient asks
 * the activity to load the "local_path" extra, and localPageTried limits that fallback to one
 * attempt. The static factory methods build intents with the title, the URL and the local path
 * that onCreate reads. The back key steps back through the page history before closing the screen.
 */
package com.evnotec.inputmethod;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

public class WebViewActivity extends FragmentActivity {
    private WebView webView;
    /**
     * Becomes true on the first fallback, so an error in the local page itself cannot trigger
     * another reload.
     */
    private boolean localPageTried;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        setTitle(intent.getStringExtra(Intent.EXTRA_TITLE));
        setContentView(R.layout.web_activity);
        webView = (WebView) findViewById(R.id.web);
        webView.setWebViewClient(new CustomWebViewClient(this));
        // The remote address takes priority; the local path is loaded directly only when no data
        // URI was given. With neither, the screen closes.
        if (intent.getData() != null) {
            webView.loadUrl(intent.getData().toString());
        } else if (!TextUtils.isEmpty(intent.getStringExtra("local_path"))) {
            webView.loadUrl(intent.getStringExtra("local_path"));
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses the WebView's own history first, so back only leaves the activity once there are no
        // earlier pages.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadLocalPage() {
        String localUrl = getIntent().getStringExtra("local_path");
        // The fallback is skipped when no local path was supplied or one attempt has already been
        // made.
        if (!TextUtils.isEmpty(localUrl) && !localPageTried) {
            localPageTried = true;
            webView.loadUrl(localUrl);
        }
    }

    private static class CustomWebViewClient extends WebViewClient {
        /**
         * Weak reference so the client, owned by the WebView, does not keep the activity alive.
         */
        private WeakReference<WebViewActivity> activityRef;

        public CustomWebViewClient(WebViewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * An error reported for the main page reloads the local copy, at most once.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                activityRef.get().loadLocalPage();
            }
        }
    }

    /**
     * The URL is set as data only when non-empty. The local path is always stored, so onCreate can
     * fall back to it or load it alone.
     */
    public static Intent intentFor(Context context, String title, String url, String localUrl) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        if (!TextUtils.isEmpty(url)) {
            intent.setData(Uri.parse(url));
        }
        intent.putExtra("local_path", localUrl);
        return intent;
    }

    /**
     * Each of the three agreement builders pairs a remote page with a bundled asset copy, so the
     * page still shows when the network load fails.
     */
    public static Intent intentForAppAgreement(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.app_agreement));
        intent.setData(Uri.parse("https://www.vendor.example/agreement/inputmethod/app_agreement.htm"));
        intent.putExtra("local_path", "file:///android_asset/agreement/app_agreement.htm");
        return intent;
    }

    public static Intent intentForPermissions(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.permissions));
        intent.setData(Uri.parse("https://www.vendor.example/agreement/inputmethod/permissions.htm"));
        intent.putExtra("local_path", "file:///android_asset/agreement/permissions.htm");
        return intent;
    }

    public static Intent intentForPrivatePolicy(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.private_policy));
        intent.setData(Uri.parse("https://www.vendor.example/agreement/inputmethod/private_policy.htm"));
        intent.putExtra("local_path", "file:///android_asset/agreement/private_policy.htm");
        return intent;
    }
}

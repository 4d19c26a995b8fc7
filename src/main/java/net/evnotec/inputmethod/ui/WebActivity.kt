/*
 * Shows one page in a full-screen WebView, with the title and address read from the extras that
 * intentFor puts in. Back first walks the page history and closes the screen only when there is
 * none left. The view is destroyed with the activity.
 */
package net.evnotec.inputmethod.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 网页页面，标题与地址由 intentFor 传入
 */
class WebActivity : DisplayHomeAsUpActivity() {
    lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null title, which intentFor accepts, becomes an empty title.
        title = intent.getStringExtra(EXTRA_TITLE) ?: ""
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // A missing address leaves the page blank rather than failing.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        fun intentFor(context: Context, url: String, title: String?): Intent =
            Intent(context, WebActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
    }
}

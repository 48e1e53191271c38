/*
 * Shows the url passed in the intent in a WebView that fills the content, under a title bar with
 * back button, title and underline. start builds that intent with its title and url extras, and
 * onCreate reads them.
 */
package com.base.library.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A web page under a title bar.
 */
class WebUI : FullActionBarUI() {
    private lateinit var webView: WebView

    companion object {
        @JvmStatic
        fun start(context: Context, title: String?, url: String?) {
            val intent = Intent(context, WebUI::class.java)
                .putExtra("title", title)
                .putExtra("url", url)
            // A non-activity context has no task to start the screen in, so it needs a new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(webView)
        setDayStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, intent.getStringExtra("title") ?: "")
        titleHelper.setActionBarLine(true)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open in this page rather than in a browser.
        webView.webViewClient = WebViewClient()
        val url = intent.getStringExtra("url")
        // A null or empty url leaves the page blank.
        if (!url.isNullOrEmpty()) webView.loadUrl(url)
    }

    override fun onBackPressed() {
        // Back steps through the page's history first; only on the first page does the screen
        // close.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        // The WebView is destroyed before the activity finishes its own teardown.
        webView.destroy()
        super.onDestroy()
    }
}

/*
 * Opens a web page inside the app. The address comes from the "url" intent extra, and a missing or
 * blank value closes the screen at once. Otherwise the page loads in a WebView with JavaScript on,
 * and the progress bar is hidden when the page first becomes visible.
 */
package com.midabex.newhomebuh.presentation.browser

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.midabex.homebuh.HBApp
import com.midabex.homebuh.R

class BrowserActivity : AppCompatActivity() {

    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        HBApp.appComponent.inject(this)
        super.onCreate(savedInstanceState)
        setTheme(if ((applicationContext as HBApp).isBlackTheme) R.style.BrowserTheme_Black else R.style.BrowserTheme)
        setContentView(R.layout.activity_browser)
        progressBar = findViewById(R.id.progressBar)
        setupWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView = findViewById(R.id.webView)

        webView?.settings?.javaScriptEnabled = true

        val url = intent.extras?.getString("url")
        webView?.webViewClient = object : WebViewClient() {
            // onPageCommitVisible fires when the new page's content is about to be drawn, so the
            // bar goes away before loading fully ends.
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                progressBar?.visibility = View.GONE
            }
        }

        if (!url.isNullOrBlank()) {
            webView?.loadUrl(url)
        } else {
            finish()
        }

    }

}

/*
 * Loads the page given in the "URL" extra into one WebView with JavaScript and DOM storage turned
 * on, and shows a progress bar while each page loads. The WebViewClient keeps navigation inside
 * the view, and a back callback walks the page history before it closes the screen. An empty or
 * missing URL closes the screen at once.
 */
package com.pelbevan.thehindu.android.app.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import com.pelbevan.thehindu.android.R

/**
 * Shows one web page, the extra "URL" (terms, privacy, FAQ, contact, account details, a favourite
 * article). Links stay inside the screen; Back first goes back in the page history.
 */
class WebViewActivity : BaseActivity() {

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progress_bar)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Overview mode together with a wide viewport fits pages laid out for desktop widths to
        // the screen.
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Loading the link here and returning true keeps it in this view instead of
                // handing it to another app.
                view.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                progressBar.visibility = View.GONE
            }
        }
        // Registered with this activity as its owner, so the callback is active only while the
        // activity is at least started.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    finish()
                }
            }
        })

        val url = intent.getStringExtra(EXTRA_URL)
        if (url.isNullOrEmpty()) {
            // Nothing to show.
            finish()
            return
        }
        webView.loadUrl(url)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // destroy releases the WebView's resources; the guard skips this when the field was never
        // assigned.
        if (this::webView.isInitialized) {
            webView.destroy()
        }
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_URL = "URL"
    }
}

package com.valtalia.enews.cookiemanager

import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebViewClient that lets the page's cookies (third-party ones too, e.g. a sign-in provider's)
 * in, and writes them to disk once a page has loaded.
 */
open class CookieManagerWebViewClient : WebViewClient() {

    override fun onPageStarted(view: WebView, url: String?, favicon: android.graphics.Bitmap?) {
        super.onPageStarted(view, url, favicon)
        CookieManager.getInstance().setAcceptThirdPartyCookies(view, true)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        CookieManager.getInstance().flush()
    }
}

package com.pelbevan.thehindu.android.app.utils

import android.app.Activity
import android.webkit.JavascriptInterface
import com.pelbevan.thehindu.android.app.listeners.IWebViewListener

/**
 * Exposed to a web page as "JSBridge": the page calls JSBridge.shareData(text). WebView calls it on
 * its own thread, so the text is handed to the listener on the activity's UI thread.
 */
class JSBridge(private val activity: Activity, private val listener: IWebViewListener) {

    @JavascriptInterface
    fun shareData(data: String?) {
        activity.runOnUiThread { listener.shareData(data) }
    }
}

package com.pelbevan.thehindu.android.app.listeners

/** Receives what a web page sends through JSBridge. */
interface IWebViewListener {
    fun shareData(data: String?)
}

package com.valtalia.enews.activities.pageview.digital.span

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Reorders the arguments for the superclass: nonVideoLayout, videoRoot, loadingView, webView.
 */
class PageBundleWebChromeClient(nonVideoLayout: FrameLayout, loadingView: View, webView: DigitalWebView, videoRoot: ViewGroup) : VideoEnabledWebChromeClient(nonVideoLayout, videoRoot, loadingView, webView)

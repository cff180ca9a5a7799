/*
 * Video-enabled chrome client for span pages, passing no loading view to the superclass.
 */
package com.valtalia.enews.activities.pageview.digital.span

import android.view.View
import android.view.ViewGroup

class SpanWebChromeClient(nonVideoLayout: View, webView: DigitalWebView, videoRoot: ViewGroup) : VideoEnabledWebChromeClient(nonVideoLayout, videoRoot, null, webView)

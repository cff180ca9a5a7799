package com.valtalia.enews.activities.pageview.digital.span

import android.view.View
import android.view.ViewGroup

/**
 * Like PageBundleWebChromeClient, but passes null as the third superclass argument.
 */
class SpanWebChromeClient(view: View, view1: DigitalWebView, group: ViewGroup) : VideoEnabledWebChromeClient(view, group, null, view1)

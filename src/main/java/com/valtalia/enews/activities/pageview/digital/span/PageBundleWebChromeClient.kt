package com.valtalia.enews.activities.pageview.digital.span

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Reorders the arguments for the superclass: layout, group, view, view1.
 */
class PageBundleWebChromeClient(layout: FrameLayout, view: View, view1: DigitalWebView, group: ViewGroup) : VideoEnabledWebChromeClient(layout as View, group, view, view1)

package com.valtalia.enews.interstitial

import android.view.View
import com.valtalia.enews.external.serviceapi.LibServiceHandler

/**
 * Stand-in for the interstitial ad plug-in: the base an ad service extends and registers on
 * ExternalLibServiceHandler. The reader asks it for the interstitial placement string (which page
 * positions get an ad page, see Issue.resetPageSpansWithInterstitials) and the page views ask it
 * for the ad view to put on such a page. This plain one has no ads: no placement, no view.
 */
open class InterstitialService : LibServiceHandler() {

    /** The ad view shown on an interstitial page, or null when there is none. */
    open fun provideInterstitialView(): View? = null

    /** The interstitial placement of the current issue, or null when there is none. */
    open fun getInterstitialString(): String? = null
}

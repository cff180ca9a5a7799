/*
 * Usable as a plain function; each call asks ExternalLibServiceHandler afresh for its
 * InterstitialService, which may be null.
 */
package com.valtalia.enews.activities.pageview.digital.span

import com.valtalia.enews.external.ExternalLibServiceHandler
import com.valtalia.enews.interstitial.InterstitialService

object InterstitialServiceProvider : () -> InterstitialService? {
    override fun invoke(): InterstitialService? {
        return ExternalLibServiceHandler.getLibServiceOfType(InterstitialService::class.java)
    }
}

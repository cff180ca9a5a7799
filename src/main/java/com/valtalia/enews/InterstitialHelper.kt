package com.valtalia.enews

import com.valtalia.enews.util.Preferences

object InterstitialHelper {

    /**
     * A stored interstitial placement is usable when it is not blank and is not one of the markers
     * Preferences stores or returns when no placement was chosen or read.
     */
    @JvmStatic
    fun isValidInterstitial(interstitialString: String): Boolean {
        return interstitialString.isNotBlank() &&
                interstitialString != Preferences.INTERSTITIAL_STRING_PREFERENCE_NOT_READ &&
                interstitialString != Preferences.INTERSTITIAL_STRING_PREFERENCE_NOT_SELECTED
    }
}

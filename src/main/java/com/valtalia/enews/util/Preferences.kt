/*
 * Stores and reads the portal URL and the interstitial placement in the default SharedPreferences
 * through a selector key. The selector key holds the name of a second key, and that second key
 * holds the real value. The setters point the selector at the first slot key and write the value
 * into it, so the getters can follow the same route. Portal URLs are normalised the same way on
 * write and read: blank values become the not-read sentinel and other values gain a trailing
 * slash. Interstitial values that InterstitialHelper rejects come back as an empty string.
 */
package com.valtalia.enews.util

import android.content.Context

import androidx.preference.PreferenceManager

import com.valtalia.enews.InterstitialHelper
import com.valtalia.lib.enews.R

object Preferences {

    @JvmField
    val PORTAL_URL_PREFERENCE_NOT_SELECTED = "<portal url preference not selected>"

    @JvmField
    val PORTAL_URL_PREFERENCE_NOT_READ = "<portal url preference not read>"

    @JvmField
    val INTERSTITIAL_STRING_PREFERENCE_NOT_SELECTED = "<interstitial string preference not selected>"

    @JvmField
    val INTERSTITIAL_STRING_PREFERENCE_NOT_READ = "<interstitial string preference not read>"

    @JvmStatic
    fun getPortalUrlByKey(context: Context, key: String): String {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing key yields the not-read sentinel rather than null.
        var portalUrl = sp.getString(key, PORTAL_URL_PREFERENCE_NOT_READ)
        // The selector key stores the name of the key that holds the actual url
        if (key == context.getString(R.string.key_pref_portal_url)) {
            // The value just read is used as a key name, and a missing slot gives "". If the
            // selector was never set, the sentinel itself is looked up as a key name.
            portalUrl = sp.getString(portalUrl, "")
        }
        // Trimming drops every char up to and including space, so a whitespace-only URL counts as
        // blank.
        if (portalUrl == null || portalUrl.trim { it <= ' ' }.isEmpty()) {
            portalUrl = PORTAL_URL_PREFERENCE_NOT_READ
        }
        if (portalUrl.isNotEmpty() && !portalUrl.endsWith("/") && portalUrl != PORTAL_URL_PREFERENCE_NOT_READ) {
            portalUrl += "/"
        }
        return portalUrl
    }

    @JvmStatic
    fun getInterstitialStringByKey(context: Context, key: String): String {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        var interstitialString = sp.getString(key, INTERSTITIAL_STRING_PREFERENCE_NOT_READ)
        // The selector key stores the name of the key that holds the actual placement
        if (key == context.getString(R.string.selected_placement)) {
            interstitialString = sp.getString(interstitialString, "")
        }
        // Any value the helper rejects becomes "" instead of being returned.
        return when (InterstitialHelper.isValidInterstitial(interstitialString!!)) {
            true -> interstitialString
            false -> ""
        }
    }

    @JvmStatic
    fun getPortalUrl(context: Context): String {
        // Passing the selector key makes getPortalUrlByKey follow the indirection to the stored
        // slot.
        return getPortalUrlByKey(
            context,
            context.getString(R.string.key_pref_portal_url) ?: ""
        )
    }

    @JvmStatic
    fun getInterstitialString(context: Context): String {
        var interstitialString = getInterstitialStringByKey(
            context,
            context.getString(R.string.selected_placement) ?: ""
        )
        // The literal "NO_PLACEMENT" is reported as "", the same as having no placement at all.
        if (interstitialString == "NO_PLACEMENT") {
            interstitialString = ""
        }
        return interstitialString
    }

    fun setPortalUrl(context: Context, url: String?) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        var portalUrl: String? = url
        // This applies the same normalisation as getPortalUrlByKey, so the stored value already
        // carries its trailing slash.
        if (portalUrl == null || portalUrl.trim { it <= ' ' }.isEmpty()) {
            portalUrl = PORTAL_URL_PREFERENCE_NOT_READ
        }
        if (portalUrl.isNotEmpty() && !portalUrl.endsWith("/") && portalUrl != PORTAL_URL_PREFERENCE_NOT_READ) {
            portalUrl += "/"
        }
        // Both the selector and the slot are written in one editor, so the selector is never left
        // pointing at an unwritten slot. apply() updates memory at once and writes to disk in the
        // background.
        sp.edit()
            .putString(
                context.getString(R.string.key_pref_portal_url),
                context.getString(R.string.key_pref_portal_url_1)
            )
            .putString(context.getString(R.string.key_pref_portal_url_1), portalUrl)
            .apply()
    }

    @JvmStatic
    fun setInterstitialPlacementString(context: Context, placement: String?) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // A null or blank placement is stored as the not-read sentinel.
        val interstitialPlacement: String = placement?.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() }
            ?: INTERSTITIAL_STRING_PREFERENCE_NOT_READ
        InterstitialHelper.isValidInterstitial(interstitialPlacement)
        // This mirrors setPortalUrl: the selector names the placement_1 slot and the slot holds
        // the value.
        sp.edit()
            .putString(
                context.getString(R.string.selected_placement),
                context.getString(R.string.placement_1)
            )
            .putString(
                context.getString(R.string.placement_1),
                interstitialPlacement
            )
            .apply()
    }
}

/*
 * Small checks on issue URLs, settings flags, frequencies and digit strings.
 */
package com.valtalia.enews.util

import android.net.Uri
import com.valtalia.enews.protocol.internal.InternalURLHandler
import com.valtalia.enews.settings.CCISettingsManager

object IssueUtil {

    @JvmStatic
    fun getIssueIdFromUrl(url:String?): String {
        val contentUri = Uri.parse(url)
        // Rebuilds the URL from scheme, authority and path only, so the query and fragment are
        // dropped before the issue id is derived.
        val uriString = contentUri.scheme.toString() + "://" + contentUri.authority +contentUri.path
        return InternalURLHandler.issueIdFromIssueUrl(InternalURLHandler.cciObjectJsonUrlFromHttpUrl(InternalURLHandler.httpUrlfromEPub(uriString)))
    }

    @JvmStatic
    fun shouldShowOnlineArticle(onlineUrl: String): Boolean {
        // True only when the settings enable online articles and the URL is non-empty.
        return CCISettingsManager.getCCIEmbedKitSettings().isEnableOnlineArticle  && (onlineUrl.isNotEmpty() == true)
    }

    @JvmStatic
    fun isValidFrequency(frequency: Int?): Boolean {
        // Null, zero and negative frequencies are invalid.
        return frequency != null && frequency > 0
    }

    @JvmStatic
    fun isOnlyDigit(str:String):Boolean{
        // An empty string passes, because all() is true when there are no characters.
        return str.all { it.isDigit() }
    }

}

/*
 * Checks URIs against a portal URI and rebuilds OAuth2 callback URIs. getOAuth2Callback reads the
 * code and state query parameters and Base64-decodes state into JSON. It then takes that JSON's
 * "callback" URL, appends the original state and code to it, and returns it only if
 * isValidOAuth2Callback accepts it. A failed check shows an error dialog, and any missing or
 * malformed piece is logged and gives null.
 */
package com.valtalia.enews.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.util.Base64
import android.util.Log

import com.valtalia.lib.enews.R

import java.nio.charset.StandardCharsets

import org.json.JSONException
import org.json.JSONObject

class UriUtils(
    private val context: Context,
    private val portalUri: Uri
) {

    fun isPortalNavigation(uri: Uri): Boolean {
        // The host is compared ignoring case and the path by prefix. With portal path "/portal",
        // the path "/portal/news" matches.
        return uri.host.equals(portalUri.host, true) && uri.path!!.startsWith(portalUri.path!!)
    }

    fun isOAuth2Callback(uri: Uri?): Boolean {
        return "oauth2callback" == uri?.lastPathSegment
    }

    private fun isValidOAuth2Callback(uri: Uri): Boolean {
        if (isPortalNavigation(uri) && isOAuth2Callback(uri)) {
            return true
        }

        // The dialog names the expected portal host and the host actually received. Its OK button
        // only dismisses it.
        AlertDialog.Builder(context).setTitle(R.string.invalid_oauth_callback_title)
            .setMessage(
                context.getString(
                    R.string.invalid_oauth_callback_message,
                    portalUri.host,
                    uri.host
                )
            )
            .setPositiveButton(R.string.download_failed_ok) { dialog: DialogInterface, which: Int -> }
            .create().show()
        return false
    }

    fun getOAuth2Callback(uri: Uri): Uri? {
        val code = uri.getQueryParameter("code")
        if (code == null) {
            Log.e(TAG, "getOAuth2Callback: Failed to get code query param:$uri")
            return null
        }
        val state = uri.getQueryParameter("state")
        if (state == null) {
            Log.e(TAG, "getOAuth2Callback: Failed to get state query param:$uri")
            return null
        }
        val stateJson = try {
            // Flag 0 is Base64.DEFAULT. Bad Base64 input throws IllegalArgumentException, which is
            // logged and gives null.
            Base64.decode(state, 0).toString(StandardCharsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "getOAuth2Callback:$uri", e)
            return null
        }
        val callback = try {
            // Throws JSONException when the text is not JSON or has no "callback" string.
            JSONObject(stateJson).getString("callback")
        } catch (e: JSONException) {
            Log.e(TAG, "getOAuth2Callback:$uri", e)
            return null
        }
        if (callback == null) {
            Log.e(TAG, "getOAuth2Callback: Failed to get callback:$uri")
            return null
        }

        // The undecoded state and the code are passed on as query parameters of the callback URL.
        val callbackUri =
            Uri.parse(callback).buildUpon().appendQueryParameter("state", state).appendQueryParameter("code", code).build()
        return if (isValidOAuth2Callback(callbackUri)) callbackUri else null
    }

    companion object {
        private const val TAG="UriUtils"
    }
}

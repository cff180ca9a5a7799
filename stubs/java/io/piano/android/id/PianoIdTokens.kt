// Part of the Piano ID stand-in (io.piano.android:id): makes and reads its tokens. An access token is
// JWT-shaped and unsigned (header.claims.signature, base64url), its claims are the ones the app reads
// (aud, sub, email) plus iat/exp; a refresh token carries the same user. Nothing here grants access.
package io.piano.android.id

import android.util.Base64
import io.piano.android.id.models.PianoIdToken
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

internal object PianoIdTokens {
    private const val FLAGS = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
    private const val SIGNATURE = "unsigned"
    private const val REFRESH_PREFIX = "rt."
    private const val LIFETIME_SECONDS = 3600L

    /** A new token pair for the user with [email] in application [aud]. */
    fun issue(email: String, aud: String): PianoIdToken {
        val now = System.currentTimeMillis() / 1000
        val claims = JSONObject()
            .put("aud", aud)
            .put("sub", UUID.nameUUIDFromBytes(email.lowercase(Locale.ROOT).toByteArray()).toString())
            .put("email", email)
            .put("iat", now)
            .put("exp", now + LIFETIME_SECONDS)
        val access = encode(JSONObject().put("alg", "none").put("typ", "JWT")) + "." + encode(claims) + "." + SIGNATURE
        val refresh = REFRESH_PREFIX + encode(JSONObject().put("aud", aud).put("email", email))
        return read(access, refresh)!!
    }

    /** The token pair as the app sees it, or null if [access] isn't one of ours. */
    fun read(access: String, refresh: String): PianoIdToken? {
        val claims = claimsOf(access) ?: return null
        val info = HashMap<String, Any?>()
        claims.keys().forEach { info[it] = claims.get(it) }
        return PianoIdToken(access, refresh, claims.getLong("exp"), info)
    }

    fun claimsOf(access: String?): JSONObject? {
        val parts = access?.split(".") ?: return null
        if (parts.size != 3 || parts[2] != SIGNATURE) return null
        return decode(parts[1])?.takeIf { it.has("email") && it.has("exp") }
    }

    fun claimsOfRefresh(refresh: String?): JSONObject? {
        if (refresh == null || !refresh.startsWith(REFRESH_PREFIX)) return null
        return decode(refresh.substring(REFRESH_PREFIX.length))?.takeIf { it.has("email") && it.has("aud") }
    }

    private fun encode(json: JSONObject) = Base64.encodeToString(json.toString().toByteArray(), FLAGS)

    private fun decode(part: String): JSONObject? =
        try {
            JSONObject(String(Base64.decode(part, FLAGS)))
        } catch (e: IllegalArgumentException) {
            null
        } catch (e: org.json.JSONException) {
            null
        }
}

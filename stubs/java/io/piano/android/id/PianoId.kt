// Stand-in for Piano ID (io.piano.android:id), the sign-in service. Sign-in happens in PianoIdSignInActivity
// on what the user types (no built-in account); tokens are made and read by PianoIdTokens. Callbacks come on
// the main thread, as the service's do.
package io.piano.android.id

import android.os.Handler
import android.os.Looper
import io.piano.android.id.models.PianoIdToken

class PianoId private constructor() {

    companion object {
        private val main = Handler(Looper.getMainLooper())

        /** Starts a sign-in; pick the screen with [PianoIdClient.SignInContext.widget] and launch it with [PianoIdAuthResultContract]. */
        @JvmStatic
        fun signIn(): PianoIdClient.SignInContext = PianoIdClient.SignInContext()

        /** Ends the session of [accessToken]; fails when there is no token. */
        @JvmStatic
        fun signOut(accessToken: String, callback: (Result<Any>) -> Unit) {
            val result: Result<Any> =
                if (accessToken.isNotBlank()) Result.success(Unit)
                else Result.failure(PianoIdException("Sign-out failed: no token", null))
            main.post { callback(result) }
        }

        /** A fresh token for [refreshToken]; fails for a refresh token this service never issued. */
        @JvmStatic
        fun refreshToken(refreshToken: String, callback: (Result<PianoIdToken>) -> Unit) {
            val claims = PianoIdTokens.claimsOfRefresh(refreshToken)
            val result: Result<PianoIdToken> =
                if (claims != null) Result.success(PianoIdTokens.issue(claims.getString("email"), claims.getString("aud")))
                else Result.failure(PianoIdException("Token refresh failed: unknown refresh token", null))
            main.post { callback(result) }
        }
    }
}

/** What went wrong in a Piano ID call; [cause] says why. */
class PianoIdException(message: String, cause: Throwable?) : Exception(message, cause)

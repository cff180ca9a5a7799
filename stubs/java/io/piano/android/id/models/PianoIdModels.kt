// Stand-ins for Piano ID's result models (io.piano.android:id): what a sign-in hands back to the app.
package io.piano.android.id.models

import io.piano.android.id.PianoIdException

/** A token pair; [expiresInTimestamp] is in seconds since the epoch, [info] holds the token's claims. */
class PianoIdToken(
    val accessToken: String,
    val refreshToken: String,
    val expiresInTimestamp: Long,
    val info: Map<String, Any?>
)

/** Not sealed: the app's `when` statements over a result list only the cases they handle. */
abstract class PianoIdAuthResult

class PianoIdAuthSuccessResult(val token: PianoIdToken?, val isNewUser: Boolean) : PianoIdAuthResult()

class PianoIdAuthFailureResult(val exception: PianoIdException) : PianoIdAuthResult()

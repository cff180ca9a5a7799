// Stand-in for Piano ID's PianoIdAuthResultContract (io.piano.android:id): launches the sign-in screen
// (PianoIdSignInActivity) and turns its answer into a result; null when the user backed out.
package io.piano.android.id

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import io.piano.android.id.models.PianoIdAuthFailureResult
import io.piano.android.id.models.PianoIdAuthResult
import io.piano.android.id.models.PianoIdAuthSuccessResult

class PianoIdAuthResultContract : ActivityResultContract<PianoIdClient.SignInContext, PianoIdAuthResult?>() {

    override fun createIntent(context: Context, input: PianoIdClient.SignInContext): Intent =
        Intent(context, PianoIdSignInActivity::class.java).putExtra(PianoIdSignInActivity.EXTRA_WIDGET, input.widgetName)

    override fun parseResult(resultCode: Int, intent: Intent?): PianoIdAuthResult? {
        if (intent == null) return null
        val error = intent.getStringExtra(PianoIdSignInActivity.EXTRA_ERROR)
        if (error != null) {
            return PianoIdAuthFailureResult(PianoIdException("Sign-in failed", IllegalArgumentException(error)))
        }
        if (resultCode != Activity.RESULT_OK) return null
        val access = intent.getStringExtra(PianoIdSignInActivity.EXTRA_ACCESS_TOKEN) ?: return null
        val refresh = intent.getStringExtra(PianoIdSignInActivity.EXTRA_REFRESH_TOKEN) ?: return null
        val token = PianoIdTokens.read(access, refresh)
            ?: return PianoIdAuthFailureResult(PianoIdException("Sign-in failed", IllegalStateException("Unreadable token")))
        return PianoIdAuthSuccessResult(token, intent.getBooleanExtra(PianoIdSignInActivity.EXTRA_NEW_USER, false))
    }
}

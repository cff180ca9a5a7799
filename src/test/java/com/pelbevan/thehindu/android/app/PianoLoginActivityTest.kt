/*
 * Drives PianoLoginActivity through a round trip with the Piano ID sign-in screen: the login
 * screen starts it, the test fills in and submits the form, and the screen's result is handed
 * back. A valid address must store a token, the email and a login count of one, and finish with
 * RESULT_OK. A rejected one must store no token, count one sign-up failure and finish with
 * RESULT_CANCELED. Composer is reset after each test so access state does not carry over.
 */
package com.pelbevan.thehindu.android.app

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import io.piano.android.composer.Composer
import io.piano.android.id.PianoIdSignInActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PianoLoginActivityTest {

    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read calls getInstance again instead of keeping one reference.
     */
    private val prefs get() = SharedPreferencesUtil.getInstance(app)

    @After
    fun resetComposer() = Composer.resetForTest()

    /** Opens the screen, signs in on the Piano ID screen it starts, and hands the answer back. */
    private fun signIn(email: String = "reader@mail.example"): Activity {
        val login = Robolectric.buildActivity(PianoLoginActivity::class.java).setup().get()
        // Runs posted main-thread work so the login screen has started the sign-in screen before
        // its intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        val widget = shadowOf(login).nextStartedActivity
        assertEquals(PianoIdSignInActivity::class.java.name, widget.component?.className)
        val screen = Robolectric.buildActivity(PianoIdSignInActivity::class.java, widget).setup().get()
        screen.emailField.setText(email)
        screen.passwordField.setText("secret")
        screen.submitButton.performClick()
        // Passes the sign-in screen's result code and intent back as the answer to the intent the
        // login screen started; the idle after it lets the login screen's handling of that result
        // run.
        shadowOf(login).receiveResult(widget, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        return login
    }

    @Test
    fun signInStoresTheTokenAndFinishesWithOk() {
        val login = signIn()

        assertTrue(prefs.pianoToken.isNotEmpty())
        assertEquals("reader@mail.example", prefs.email)
        assertEquals(1, prefs.loginCount)
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
    }

    @Test
    fun aFailedSignInIsCountedAndFinishesWithCancelled() {
        val login = signIn(email = "not an address")

        assertTrue(prefs.pianoToken.isEmpty())
        assertEquals(1, prefs.signupFailCount)
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).resultCode)
    }
}

/*
 * Tests CommonUtils' access check and logout against the stored preferences. Composer's answers
 * are set in each test through its test hooks and reset after each one. checkAccess calls the
 * check as the screens do and idles the main looper, so the callback has run before its value is
 * returned. The starting value shows up only if the callback never fired.
 */
package com.pelbevan.thehindu.android.app.utils

import android.content.Context
import android.os.Looper
import io.piano.android.composer.Composer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {

    private val app: Context = RuntimeEnvironment.getApplication()
    private val prefs get() = SharedPreferencesUtil.getInstance(app)

    @After
    fun resetComposer() = Composer.resetForTest()

    /** Runs the check as the screens do and returns what its callback was given. */
    private fun checkAccess(): Any? {
        var answer: Any? = "no answer"
        CommonUtils.checkIfUserHasAccess(app, "https://epaper.publisher.example/home") { answer = it }
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    @Test
    fun accessCheckLeavesTheUserWithoutAccessUnlessComposerSaysPaid() {
        prefs.pianoToken = "token"
        // Set to true first, so the assertions below show the check clearing it rather than a
        // default value.
        prefs.access = true

        assertEquals("", checkAccess())
        assertFalse(prefs.access)
        assertEquals("ExpiredAccess", prefs.userState)

        Composer.setAccessForTest("PAIDUSER")
        checkAccess()
        assertTrue(prefs.access)
        assertEquals("HasActiveAccess", prefs.userState)
        assertEquals("", prefs.accessType)
    }

    @Test
    fun freeTrialExperienceSetsTrialAccessPlansLtsAndPromoText() {
        Composer.setAccessForTest("FTUSER")
        // Three separate response-variable maps; the test reads product ids, a term id and LTS
        // back from them, with LTS stored as the text of its number: 3 becomes "3".
        Composer.addResponseVariablesForTest(mapOf("product_id_1a" to "p1", "term_id_1a" to "t1", "product_id_2a" to "p2"))
        Composer.addResponseVariablesForTest(mapOf("LTS" to 3))
        Composer.addResponseVariablesForTest(mapOf("Text_headline" to "Welcome", "Text_body" to "Read on"))

        assertEquals("Welcome|Read on", checkAccess())
        assertTrue(prefs.access)
        assertEquals("FT", prefs.accessType)
        assertEquals("FreeTrial", prefs.userState)
        // NATIVE_PRODS is global state in Constants, filled by the check from product_id_1a and
        // product_id_2a in that order.
        assertEquals(listOf("p1", "p2"), Constants.NATIVE_PRODS.map { it.productId })
        assertEquals("t1", Constants.NATIVE_PRODS[0].termId)
        assertEquals("3", prefs.lts)
    }

    @Test
    fun logoutClearsTheStoredSignInButKeepsTheEdition() {
        prefs.pianoToken = "token"
        prefs.uid = "u1"
        prefs.email = "reader@mail.example"
        prefs.access = true
        prefs.selectedEdition = "th_chennai"

        var loggedOut: Boolean? = null
        CommonUtils.performLogout(app) { loggedOut = it }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(true, loggedOut)
        assertFalse(CommonUtils.isUserLoggedIn(app))
        assertEquals("", prefs.uid)
        assertFalse(prefs.access)
        // The edition is the one stored value the logout must leave in place.
        assertEquals("th_chennai", prefs.selectedEdition)
    }
}

/*
 * Robolectric tests of the native plans screen. Before each test, offerPlans gives Composer two
 * plans' response variables and runs the access check, which fills Constants.NATIVE_PRODS, the
 * list the screen builds its rows from. BillingClient test hooks decide whether a purchase
 * completes; ownedSubscriptions reports what was bought. reset clears Composer, billing and
 * NATIVE_PRODS after each test, so plans do not carry into other classes.
 */
package com.pelbevan.thehindu.android.app.activities

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.Constants
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import io.piano.android.composer.Composer
import io.piano.android.id.PianoIdSignInActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The native plans screen: plans from Play Billing for the products the access check offered, sign-in, purchase. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SubscriptionNativeActivityTest {

    private val app: Context = RuntimeEnvironment.getApplication()
    private val prefs get() = SharedPreferencesUtil.getInstance(app)

    /** The plans the paywall offers, as the access check reads them into Constants.NATIVE_PRODS. */
    @Before
    fun offerPlans() {
        // Keys with the same suffix describe one plan: _1a is the monthly product with TERM_M, _2a
        // the yearly one with TERM_Y; benefits are split on "|" into the list items asserted
        // below.
        Composer.addResponseVariablesForTest(mapOf(
            "product_id_1a" to "com.pelbevan.thehindu.android.1month", "term_id_1a" to "TERM_M",
            "product_benefits_1a" to "All editions|Read offline",
            "product_id_2a" to "com.pelbevan.thehindu.android.1year", "term_id_2a" to "TERM_Y",
            "product_benefits_2a" to "Two months free|Podcasts"))
        // The callback is empty because only the side effect matters: the check reads these
        // variables into NATIVE_PRODS.
        CommonUtils.checkIfUserHasAccess(app, "https://epaper.example/account") {}
        settle()
    }

    @After
    fun reset() {
        Composer.resetForTest()
        BillingClient.resetForTest()
        Constants.NATIVE_PRODS.clear()
    }

    /**
     * Three 100 ms passes of simulated time, so callbacks posted by callbacks also run.
     */
    private fun settle() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /**
     * Settling after setup lets Play Billing's product lookup fill the plan rows before they are
     * read.
     */
    private fun open(): Activity = Robolectric.buildActivity(SubscriptionNativeActivity::class.java).setup().get().also { settle() }

    private fun plans(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.products)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Each benefit row is expected to be a bare TextView; any other row type makes the cast throw.
     */
    private fun benefits(plan: View): List<String> {
        val list = plan.findViewById<RecyclerView>(R.id.planDetailsList)
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun listsTheOfferedPlansWithPricesAndBenefits() {
        val plans = plans(open())

        // Two rows in suffix order, so plans[0] is the monthly product and plans[1] the yearly
        // one.
        assertEquals(2, plans.size)
        assertEquals("1 month", text(plans[0], R.id.title))
        assertEquals("$4.99 per month", text(plans[0], R.id.price))
        assertEquals(listOf("All editions", "Read offline"), benefits(plans[0]))
        assertEquals("$49.99 per year", text(plans[1], R.id.price))
        assertEquals("Only 5.0 / month", text(plans[1], R.id.breakup))
        assertEquals(listOf("Two months free", "Podcasts"), benefits(plans[1]))
    }

    @Test
    fun choosingAPlanSignedOutAsksToSignIn() {
        val activity = open()
        // No Piano token is stored, so choosing a plan opens sign-in instead of a purchase.
        plans(activity)[0].findViewById<View>(R.id.subscribe).performClick()

        assertEquals(PianoIdSignInActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aPurchaseThatEndsUnpaidLeavesAccessOff() {
        // A stored token counts as signed in, so the tap starts a purchase.
        prefs.pianoToken = "token-reader"
        val activity = open()
        // Without completeNextPurchaseForTest the billing flow ends unpaid, so the screen stays
        // open with RESULT_CANCELED and access stays off.
        plans(activity)[0].findViewById<View>(R.id.subscribe).performClick()
        settle()

        assertTrue(ownedSubscriptions(app).isEmpty())
        assertFalse(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertFalse(prefs.access)
    }

    @Test
    fun aCompletedPurchaseIsAcknowledgedAndReported() {
        prefs.pianoToken = "token-reader"
        val activity = open()
        // Arms the billing client before the tap, so the purchase started by the click completes.
        BillingClient.completeNextPurchaseForTest()
        plans(activity)[1].findViewById<View>(R.id.subscribe).performClick()
        settle()

        // Exactly one subscription is owned, for plans[1]'s product, and it has been acknowledged.
        val owned = ownedSubscriptions(app).single()
        assertEquals(listOf("com.pelbevan.thehindu.android.1year"), owned.skus)
        assertTrue(owned.isAcknowledged)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Right after the purchase the processing view shows while the screen waits for the access
        // check.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.paymentProcessingViewRL).visibility)
        // Five seconds on, after the access check, the screen closes and the settings screen takes the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        settle()
        assertTrue(activity.isFinishing)
    }
}

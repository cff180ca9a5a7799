/*
 * Covers the web plans screen: the page's JavaScript calls JSBridge.shareData with a product and
 * term, and the activity starts a Play purchase for them. The test stores a token and uid, arms
 * BillingClient to complete the next purchase, calls the bridge directly, and checks the purchase
 * and the screen's result; reset clears Composer and billing state afterwards.
 */
package com.pelbevan.thehindu.android.app.activities

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.webkit.WebView
import com.android.billingclient.api.BillingClient
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.utils.JSBridge
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import io.piano.android.composer.Composer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The web plans page: its JSBridge call starts the Play purchase of the chosen plan. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionsActivityTest {

    private val app: Context = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        Composer.resetForTest()
        BillingClient.resetForTest()
    }

    private fun settle() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    @Test
    fun thePagesPlanChoiceBuysThePlanAndReportsIt() {
        // Token and uid must be set before the screen opens; the uid appears in the purchase's
        // account id below.
        SharedPreferencesUtil.getInstance(app).pianoToken = "token-reader"
        SharedPreferencesUtil.getInstance(app).uid = "reader-1"
        val activity = Robolectric.buildActivity(SubscriptionsActivity::class.java).setup().get()
        // The shadow WebView exposes the object registered under JSBridge, so the test can call it
        // as the page would.
        val bridge = shadowOf(activity.findViewById<WebView>(R.id.webView)).getJavascriptInterface("JSBridge") as JSBridge
        BillingClient.completeNextPurchaseForTest()

        // The argument is "productId|termId"; this one selects the monthly product with TERM_M.
        bridge.shareData("com.pelbevan.thehindu.android.1month|TERM_M")
        settle()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Play's flow was for the page's plan, tied to the term and the reader.
        val purchase = JSONObject(ownedSubscriptions(app).single().originalJson)
        assertEquals("com.pelbevan.thehindu.android.1month", purchase.getString("productId"))
        // The account id starts with the term, then the uid, each followed by "|": TERM_M and
        // reader-1 give TERM_M|reader-1|, with more after it.
        assertTrue(purchase.getString("obfuscatedAccountId").startsWith("TERM_M|reader-1|"))
        // Six simulated seconds pass the screen's delay before it closes after the access check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        settle()
        assertTrue(activity.isFinishing)
    }
}

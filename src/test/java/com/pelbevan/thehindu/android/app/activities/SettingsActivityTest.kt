/*
 * Robolectric tests for the settings screen: the rows it lists, where each row leads, and how
 * signing in, signing out and plan results change the screen. Each test opens the screen, then
 * lets the main looper run the posted access check and billing callbacks through settle before
 * reading views. Started screens are read from the activity's queue of started intents. Results
 * are handed back with receiveResult, as the framework would do. Preferences and the Composer,
 * content-server and NATIVE_PRODS state persist across tests, so each test resets them before or
 * after it runs.
 */
package com.pelbevan.thehindu.android.app.activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.ChooseEditionActivity
import com.pelbevan.thehindu.android.app.utils.Constants
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import contentserver.ContentServer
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Read through a getter each time, so every use fetches the instance for the application
     * context rather than holding one from construction.
     */
    private val prefs get() = SharedPreferencesUtil.getInstance(app)

    /**
     * NATIVE_PRODS is a static list that another test class fills with offered plans; emptying it
     * first keeps the settings screen from seeing plans left over from earlier tests.
     */
    @Before
    fun noPlans() = Constants.NATIVE_PRODS.clear()

    /**
     * Only the home-screen test starts this server; reset stops it after every test regardless.
     */
    private val server = ContentServer()

    /**
     * Undoes shared state in a set order: the Composer test responses, the content server, then
     * the server address that later tests would otherwise still read.
     */
    @After
    fun reset() {
        Composer.resetForTest()
        server.stop()
        System.clearProperty("epaper.server")
    }

    /** Runs posted callbacks (access check, billing) and the layout passes they cause. */
    private fun settle() {
        // Each pass runs what is due within 100 ms of simulated time, and callbacks posted by
        // those tasks wait for the next pass, so three passes cover chains up to three posts deep
        // and 300 ms in all.
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
    }

    /**
     * setup() takes the activity through create, start and resume before the looper is settled, so
     * the access check it posts has run before any view is read.
     */
    private fun openSettings(): Activity {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settle()
        return activity
    }

    /**
     * Only attached children are returned, so rows scrolled out of the list's bounds are absent.
     */
    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.app_settings_recyclerview)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Throws if a row has no setting_name view, so every item in the list is expected to carry
     * one.
     */
    private fun label(row: View) = row.findViewById<TextView>(R.id.setting_name).text.toString()

    /** The one screen [action] starts (earlier starts are dropped first). */
    private fun startedBy(activity: Activity, action: () -> Unit): Intent {
        // Reading nextStartedActivity removes the intent from the queue, so this loop empties it
        // and the read after action() can only see what that action started.
        while (shadowOf(activity).nextStartedActivity != null) { /* drop */ }
        action()
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * first throws NoSuchElementException when no attached row has exactly that label, which makes
     * a missing row a test failure rather than a silent skip.
     */
    private fun tapRow(activity: Activity, name: String): Intent =
        startedBy(activity) { rows(activity).first { label(it) == name }.performClick() }

    @Test
    fun settingsIconOpensSettingsWithTheList() {
        // The home page's issues tab asks the publisher's servers: the content server answers.
        System.setProperty("epaper.server", server.start(0))
        // A stored edition lets the home screen open straight on its issues instead of asking for
        // one.
        prefs.selectedEdition = "th_chennai"
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        val settings = startedBy(home) { home.findViewById<View>(R.id.settings).performClick() }
        assertEquals(SettingsActivity::class.java.name, settings.component?.className)

        // Building from the captured intent gives the settings screen the same extras the home
        // screen sent.
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, settings).setup().get()
        settle()

        // No podcast flag is set here, so the list has no History row; eachRowOpensItsTarget sets
        // showPodcast and History then opens PodcastHistory.
        assertEquals(
            listOf("Subscribe to e-Paper", "Search", "Contact Us", "Rate us", "FAQ", "Terms & Conditions",
                "Privacy Policy", "Change Edition", "Help Screens"),
            rows(activity).map { label(it) })
        // Signed out: the account part shows the signed-out view.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.logged_out_view).visibility)
    }

    @Test
    fun eachRowOpensItsTarget() {
        // With this flag the list gains a History row, which the tap below depends on.
        prefs.showPodcast = true
        val activity = openSettings()

        assertEquals(SearchActivity::class.java.name, tapRow(activity, "Search").component?.className)
        assertEquals(PodcastHistory::class.java.name, tapRow(activity, "History").component?.className)
        // Both edition and help screens get FROMSETTINGS true, so they can tell they were opened
        // from settings rather than from first start.
        tapRow(activity, "Change Edition").let {
            assertEquals(ChooseEditionActivity::class.java.name, it.component?.className)
            assertTrue(it.getBooleanExtra("FROMSETTINGS", false))
        }
        tapRow(activity, "Help Screens").let {
            assertEquals(OnBoardingActivity::class.java.name, it.component?.className)
            assertTrue(it.getBooleanExtra("FROMSETTINGS", false))
        }
        // Rate us opens the store listing for this package through a market: URI, not a named
        // activity.
        assertEquals("market://details?id=${app.packageName}", tapRow(activity, "Rate us").data.toString())
        assertEquals(SubscriptionsActivity::class.java.name, tapRow(activity, "Subscribe to e-Paper").component?.className)
        // Only each address's ending is checked, so the host can come from configuration without
        // breaking this test.
        for ((name, page) in listOf(
            "Contact Us" to "/appwebview/contact", "FAQ" to "/appwebview/faq",
            "Terms & Conditions" to "/appwebview/terms-and-condition", "Privacy Policy" to "/privacy.html"
        )) {
            val intent = tapRow(activity, name)
            assertEquals(WebViewActivity::class.java.name, intent.component?.className)
            assertTrue(intent.getStringExtra("URL")!!.endsWith(page))
        }

        // The web page screen loads the row's address.
        val faq = tapRow(activity, "FAQ")
        // The web screen is built from the intent FAQ started, so its URL extra is what it loads.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, faq).setup().get()
        assertEquals(faq.getStringExtra("URL"), shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun signingInFromMyAccountStoresTheTokenAndShowsTheSignedInView() {
        val activity = openSettings()

        // Tapping login starts the Piano ID screen directly, without going through the plans
        // screen first.
        val widget = startedBy(activity) { activity.findViewById<View>(R.id.login).performClick() }
        assertEquals(PianoIdSignInActivity::class.java.name, widget.component?.className)

        // The Piano ID sign-in screen, filled in as a reader would.
        val signIn = Robolectric.buildActivity(PianoIdSignInActivity::class.java, widget).setup().get()
        signIn.emailField.setText("reader@mail.example")
        signIn.passwordField.setText("secret")
        signIn.submitButton.performClick()
        // The sign-in result is handed back to the settings screen, and settle lets the access
        // check that follows run, so the captured intent is the screen started after sign-in.
        val plans = startedBy(activity) {
            shadowOf(activity).receiveResult(widget, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
            settle()
        }

        // The stored token and email come from the sign-in result, not from anything the test set.
        assertTrue(prefs.pianoToken.isNotEmpty())
        assertEquals("reader@mail.example", prefs.email)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.logged_in_view).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.logged_out_view).visibility)
        // Without access the reader is offered the plans, and the screen stays for their result.
        assertEquals(SubscriptionsActivity::class.java.name, plans.component?.className)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun signingOutAfterConfirmingClearsTheTokenAndReturnsHome() {
        // A stored token and uid make the screen open in its signed-in view, as the next assertion
        // checks.
        prefs.pianoToken = "token"
        prefs.uid = "u1"
        val activity = openSettings()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.logged_in_view).visibility)

        // Logout does not sign out at once; it shows a confirmation dialog whose positive button
        // does the work.
        activity.findViewById<View>(R.id.logout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()

        // Signing out leaves an empty string as the token rather than removing the value.
        assertEquals("", prefs.pianoToken)
        assertTrue(activity.isFinishing)
        // RESULT_OK with ACTION set to HOME tells the caller to return to the home screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("HOME", shadowOf(activity).resultIntent.getStringExtra("ACTION"))
    }

    @Test
    fun decliningTheLogoutKeepsTheReaderSignedIn() {
        prefs.pianoToken = "token"
        val activity = openSettings()

        activity.findViewById<View>(R.id.logout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()

        assertEquals("token", prefs.pianoToken)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun plansAskingForSignInOpenThePianoLogin() {
        val activity = openSettings()
        // The subscribe_eppr view in the account area opens the same plans screen as the list row.
        val plans = startedBy(activity) { activity.findViewById<View>(R.id.subscribe_eppr).performClick() }
        assertEquals(SubscriptionsActivity::class.java.name, plans.component?.className)

        val widget = startedBy(activity) {
            // A plans result with LOGIN set to true means the plans screen needs a signed-in
            // reader, so settings opens the Piano login widget.
            shadowOf(activity).receiveResult(plans, Activity.RESULT_OK, Intent().putExtra("LOGIN", true))
        }

        assertEquals(PianoIdSignInActivity::class.java.name, widget.component?.className)
        assertEquals("login", widget.getStringExtra(PianoIdSignInActivity.EXTRA_WIDGET))
    }

    @Test
    fun aCompletedPurchaseFromTheListReturnsHome() {
        val activity = openSettings()
        val plans = tapRow(activity, "Subscribe to e-Paper")

        // RESULT_OK without the LOGIN extra counts as a finished purchase, so the screen closes
        // with ACTION set to HOME, unlike the LOGIN case above.
        shadowOf(activity).receiveResult(plans, Activity.RESULT_OK, Intent())
        settle()

        assertTrue(activity.isFinishing)
        assertEquals("HOME", shadowOf(activity).resultIntent.getStringExtra("ACTION"))
    }
}

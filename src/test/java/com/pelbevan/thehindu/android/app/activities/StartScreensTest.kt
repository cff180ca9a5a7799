/*
 * End-to-end Robolectric tests of the start-up path and the home screen: splash, get-started,
 * edition choice, onboarding, home, and the quiz, notification and podcast behaviour on home. Each
 * test points the app at a local content server through the epaper.server property and seeds the
 * Firestore document holding edition display names; tearDown clears both and marks the backend
 * unreachable again. The server answers on background threads, so tests poll with waitUntil, which
 * alternates real sleeps with main-looper runs. Screens are chained through next, which takes each
 * intent a screen started and builds the following activity from it, so extras carry through as in
 * the app.
 */
package com.pelbevan.thehindu.android.app.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.ChooseEditionActivity
import com.pelbevan.thehindu.android.app.fragments.IssuesFragment
import com.pelbevan.thehindu.android.app.fragments.PodcastEpisode
import com.pelbevan.thehindu.android.app.fragments.WebViewFragment
import com.pelbevan.thehindu.android.app.models.podcast.ArticleDetailsModel
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import contentserver.ContentServer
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy Path.op takes seconds on the home screen's rounded shapes
class StartScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read goes to the instance for the application context.
     */
    private val prefs get() = SharedPreferencesUtil.getInstance(app)
    private val server = ContentServer()

    @Before
    fun setUp() {
        // The address start returns is published before any activity is built, because the screens
        // read it while loading editions and issues.
        System.setProperty("epaper.server", server.start(0))
        // Maps edition ids to display names; the edition lists below show these names in place of
        // the server's titles.
        FirebaseFirestore.putDocumentForTest(
            "EditionTH", "EditionNames",
            mapOf("th_international" to "International", "th_chennai" to "Chennai", "th_delhi" to "Delhi")
        )
    }

    /**
     * The null document and unreachable backend are the starting state that
     * withoutFirestoreNamesTheEditionsShowTheNamesInTheServersTitles relies on, so they are
     * restored after every test.
     */
    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("epaper.server")
        FirebaseFirestore.putDocumentForTest("EditionTH", "EditionNames", null)
        FirebaseFirestore.setBackendReachableForTest(false)
    }

    /** Runs the main looper until [done]; the content server answers on background threads. */
    private fun waitUntil(done: () -> Boolean) {
        // A real-time limit of ten seconds; check throws IllegalStateException with "timed out"
        // once it passes and done is still false.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // The sleep gives the server's threads real time to answer; the idle then runs
            // main-looper tasks due in the next 10 ms of simulated time, where their results are
            // posted.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    /** The screen [from] started, which must be a [type], brought up with the intent it was given. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // Reading nextStartedActivity consumes the intent; if nothing was started it is null, and
        // the safe calls turn that into a failed assertion instead of a NullPointerException.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Reads only attached rows, so the result lists as many names as the list has children.
     */
    private fun editionNames(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.editionName).text.toString() }

    @Test
    fun freshInstallGoesFromGetStartedThroughEditionsAndOnboardingToTodaysIssue() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // One simulated second lets the splash screen's delayed routing run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val starting = next(splash, StartingActivity::class.java)
        // Not now skips sign-in and goes on to edition choice.
        starting.findViewById<View>(R.id.textView_NotNow).performClick()

        val choose = next(starting, ChooseEditionActivity::class.java)
        val list = choose.findViewById<RecyclerView>(R.id.editionsRecyclerView)
        waitUntil { list.childCount > 0 }
        // The server's editions less the "*-*" supplements, international first, Firestore's names.
        assertEquals(listOf("International", "Chennai", "Delhi"), editionNames(list))
        // Index 1 is Chennai in the order asserted above, which the stored edition then confirms.
        list.getChildAt(1).findViewById<View>(R.id.edition_select_btn).performClick()
        assertEquals("th_chennai", prefs.selectedEdition)

        val onBoarding = next(choose, OnBoardingActivity::class.java)
        val pager = onBoarding.findViewById<ViewPager>(R.id.viewpager)
        // Index 3 is taken as the last onboarding page; the swipe from there is what sends the
        // reader on to home.
        pager.setCurrentItem(3, false)
        pager.beginFakeDrag()
        pager.fakeDragBy(-200f) // a swipe past the last picture
        pager.endFakeDrag()

        val home = next(onBoarding, HomePageActivity::class.java)
        val todaysTitle = home.findViewById<TextView>(R.id.item_title)
        waitUntil { todaysTitle.text.isNotEmpty() }
        // Today's card must show the first Chennai issue the server holds, so the edition chosen
        // above reaches the home screen's request.
        assertEquals(server.sampleIssues().issuesOf("th_chennai").first().title(), todaysTitle.text.toString())
    }

    @Test
    fun homeAsksForNotificationsAgainWithItsReasonAfterTheyWereDeclinedOnce() {
        // Saying a rationale should be shown marks the permission as declined once before, which
        // is the case where home shows its reason toast and asks again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)

        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()

        assertTrue(ShadowToast.showedToast("This permission is required to notify users of any updates!"))
        // Exactly one permission is requested, notifications, and nothing else in the same
        // request.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(home).lastRequestedPermission?.requestedPermissions?.toList())
    }

    @Test
    fun withoutFirestoreNamesTheEditionsShowTheNamesInTheServersTitles() {
        FirebaseFirestore.putDocumentForTest("EditionTH", "EditionNames", null) // the stand-in's default: the read fails
        // Both passes must show the same three names, so the server's titles give the names
        // whenever Firestore supplies none.
        for (reachable in listOf(false, true)) { // then the read succeeds: the document doesn't exist
            FirebaseFirestore.setBackendReachableForTest(reachable)
            // A fresh activity each pass, so each one reads Firestore under that pass's
            // reachability.
            val choose = Robolectric.buildActivity(ChooseEditionActivity::class.java).setup().get()
            val list = choose.findViewById<RecyclerView>(R.id.editionsRecyclerView)
            waitUntil { list.childCount == 3 }
            assertEquals(listOf("International", "Chennai", "Delhi"), editionNames(list))
        }
    }

    @Test
    fun aStoredEditionOpensHomeDirectlyAfterTheAccessCheck() {
        // Not a first install and with an edition stored, so the splash screen skips the start
        // screens.
        prefs.firstInstall = false
        prefs.selectedEdition = "th_delhi"

        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // The same one simulated second as on a fresh install; by then the access check has
        // finished and routing has happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(HomePageActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
        // Online, routing waited for the access check, which found no access.
        assertEquals("ExpiredAccess", prefs.userState)
    }

    @Test
    fun offlineChooseEditionShowsRetryWhichLoadsTheEditionsOnceOnline() {
        // The shadow ConnectivityManager lets the test switch what the app sees as the active
        // network.
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        network.setDefaultNetworkActive(false)
        // FROMSETTINGS false is the first-start case, in contrast with the settings case tested
        // below.
        val choose = Robolectric.buildActivity(
            ChooseEditionActivity::class.java,
            Intent(app, ChooseEditionActivity::class.java).putExtra("FROMSETTINGS", false)
        ).setup().get()
        assertEquals(View.VISIBLE, choose.findViewById<View>(R.id.no_network_layout).visibility)
        assertEquals(View.GONE, choose.findViewById<View>(R.id.editions_view).visibility)

        network.setDefaultNetworkActive(true)
        // Retry reloads only when tapped; turning the network on alone is not asserted to load
        // anything.
        choose.findViewById<View>(R.id.retry).performClick()
        val list = choose.findViewById<RecyclerView>(R.id.editionsRecyclerView)
        waitUntil { list.childCount == 3 }
        assertEquals(View.GONE, choose.findViewById<View>(R.id.no_network_layout).visibility)
    }

    @Test
    fun logInThroughPianoIdStoresTheSignInThenOpensEditions() {
        val starting = Robolectric.buildActivity(StartingActivity::class.java).setup().get()
        starting.findViewById<View>(R.id.btn_login_new).performClick()
        // Login starts Piano ID for a result, so the intent is taken from the for-result queue,
        // not from nextStartedActivity.
        val signInIntent = shadowOf(starting).nextStartedActivityForResult.intent

        val signIn = Robolectric.buildActivity(PianoIdSignInActivity::class.java, signInIntent).setup().get()
        signIn.emailField.setText("reader@mail.example")
        signIn.passwordField.setText("secret")
        signIn.submitButton.performClick()
        // Handing the result back to the starting screen is what stores the sign-in; nothing is
        // stored by the sign-in screen itself.
        shadowOf(starting).receiveResult(signInIntent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)

        assertTrue(CommonUtils.isUserLoggedIn(app))
        assertEquals("reader@mail.example", prefs.email)
        // One successful sign-in from a clean state gives a count of 1.
        assertEquals(1, prefs.loginCount)
        // After sign-in the next screen is edition choice, as with Not now.
        next(starting, ChooseEditionActivity::class.java)
    }

    @Test
    fun fromSettingsTheStoredEditionIsTickedAndAnotherChoiceGoesHome() {
        prefs.selectedEdition = "th_delhi"
        val choose = Robolectric.buildActivity(
            ChooseEditionActivity::class.java,
            Intent(app, ChooseEditionActivity::class.java).putExtra("FROMSETTINGS", true)
        ).setup().get()
        val list = choose.findViewById<RecyclerView>(R.id.editionsRecyclerView)
        waitUntil { list.childCount == 3 }
        // createdFromResId names the drawable each row's button was set from, which identifies the
        // tick.
        val ticks = (0 until list.childCount).map {
            shadowOf(list.getChildAt(it).findViewById<ImageButton>(R.id.edition_select_btn).drawable)
                .createdFromResId
        }
        // With the order International, Chennai, Delhi, the stored th_delhi gives the tick on the
        // third row and plus icons on the others.
        assertEquals(listOf(R.drawable.ic_plus, R.drawable.ic_plus, R.drawable.ic_action_tick), ticks)

        list.getChildAt(0).findViewById<View>(R.id.edition_select_btn).performClick()
        assertEquals("th_international", prefs.selectedEdition)
        // From settings, a new choice goes to home rather than on to onboarding.
        next(choose, HomePageActivity::class.java)
    }

    @Test
    fun onboardingHelperContinuesHomeFromItsLastPage() {
        val helper = Robolectric.buildActivity(OnBoardingHelperActivity::class.java).setup().get()
        val pager = helper.findViewById<ViewPager>(R.id.viewPager2)
        // Five tabs, so index 4 below is the last page.
        assertEquals(5, helper.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).tabCount)
        pager.setCurrentItem(4, false)
        // Idling lets the pager attach the pages around the new current item before their views
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Pages 4 and 5 are attached now; only the last one offers the way on.
        val continueButton = (0 until pager.childCount)
            .map { pager.getChildAt(it).findViewById<View>(R.id.onboarding_continue) }
            .single { it.visibility == View.VISIBLE }
        continueButton.performClick()
        next(helper, HomePageActivity::class.java)
    }

    @Test
    fun quizLinkOpensTheQuizTabAndBackReturnsToTheIssuesTab() {
        prefs.selectedEdition = "th_chennai"
        // A VIEW intent whose path ends in /quiz is what selects the quiz tab when home opens.
        val home = Robolectric.buildActivity(
            HomePageActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://epaper.example/quiz"))
        ).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(R.id.action_quiz, tabs.selectedItemId)
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.fragment_home_page_container) is WebViewFragment)

        @Suppress("DEPRECATION") home.onBackPressed() // what the back key calls
        // Back from the quiz tab switches to the issues tab and keeps home open instead of
        // finishing it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.action_home, tabs.selectedItemId)
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.fragment_home_page_container) is IssuesFragment)
        assertFalse(home.isFinishing)
    }

    @Test
    fun podcastBroadcastsShowAndHideTheMiniBanner() {
        prefs.selectedEdition = "th_chennai"
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        val banner = home.findViewById<View>(R.id.music_banner)
        assertEquals(View.GONE, banner.visibility)
        // Only the id and title are filled; the banner's title is taken from this episode.
        val episode = PodcastEpisode("e1", "Morning briefing", "", "", "", "", "", "", "")

        // As PodcastService reports a playing episode, then its stop.
        home.sendBroadcast(
            Intent("MUSIC_STATUS_UPDATE").setPackage(home.packageName).putExtra("isPlaying", true)
                .putExtra("currentPosition", 0).putExtra("duration", 60000)
                .putExtra("DATA", episode).putExtra("ARTICLE", ArticleDetailsModel())
        )
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("Morning briefing", home.findViewById<TextView>(R.id.tvTitle).text.toString())

        // The stop broadcast carries no extras; receiving it is enough to hide the banner.
        home.sendBroadcast(Intent("MUSIC_SERVICE_STOPPED").setPackage(home.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, banner.visibility)
    }
}


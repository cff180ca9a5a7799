/*
 * Exercises the Issues tab against a local content server: the first page and load-more, a date
 * with several editions, opening an older issue under each access answer Composer is set to give,
 * and the offline retry path. Each test stores the edition and sign-in through TabsFixture before
 * building HomePageActivity, because the tab reads them on its first load. Results are awaited
 * with waitUntil. Started activities are read from the home activity's Robolectric shadow through
 * nextStarted.
 */
package com.pelbevan.thehindu.android.app.fragments

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.activities.HomePageActivity
import com.pelbevan.thehindu.android.app.activities.SettingsActivity
import com.pelbevan.thehindu.android.app.activities.SupplementsActivity
import com.pelbevan.thehindu.android.app.adapters.PreviousEditionsAdapter
import com.pelbevan.thehindu.android.app.models.IssuesModel
import com.valtalia.enews.protocol.internal.IssueManager
import io.piano.android.composer.Composer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.ZoneOffset

/** The Issues tab on the home screen, against the content server's sample editions. */
// Native graphics: in the legacy mode the home screen's Material shapes take seconds to draw.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class IssuesFragmentTest {
    private val fixture = TabsFixture()
    /**
     * A getter, so each read goes back to SharedPreferencesUtil.getInstance for the fixture's
     * Application.
     */
    private val prefs get() = fixture.prefs

    @Before
    fun setUp() = fixture.setUp()

    @After
    fun tearDown() = fixture.tearDown()

    private fun HomePageActivity.olderIssues() = findViewById<RecyclerView>(R.id.previous_editions_list)

    /**
     * Waits for the row to be bound first, because findViewHolderForAdapterPosition returns null
     * for rows not yet laid out; the click goes to the row's image view.
     */
    private fun HomePageActivity.tapOlderIssue(position: Int) {
        val list = olderIssues()
        waitUntil("row $position laid out") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.item_image_listitem).performClick()
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so the wait doesn't consume it;
     * nextStartedActivity then removes it, and a second call would see the next one.
     */
    private fun HomePageActivity.nextStarted(what: String) =
        shadowOf(this).run {
            waitUntil(what) { peekNextStartedActivity() != null }
            nextStartedActivity
        }

    @Test
    fun loadMoreListsTwelveOlderIssues() {
        prefs.selectedEdition = "th_international"
        val home = fixture.home().get()
        val issues = fixture.sampleIssues("th_international")

        // The first request asks for 30: today's on top, 29 older ones below.
        waitUntil("first issues") { home.olderIssues().adapter?.itemCount == 29 }
        assertEquals(issues[0].title(), home.findViewById<TextView>(R.id.item_title).text.toString())

        home.findViewById<View>(R.id.continue_btn).performClick()

        // The 29 already listed plus the 12 added by the continue button give 41.
        waitUntil("more issues") { home.olderIssues().adapter?.itemCount == 41 }
        val older = (home.olderIssues().adapter as PreviousEditionsAdapter).list
        // Index 0 is today's issue shown on top, so the older list must match samples 1 through
        // 41; subList's end index 42 is exclusive.
        assertEquals(issues.subList(1, 42).map { it.title() }, older.map { it.title })
    }

    @Test
    fun aDateWithSeveralIssuesOpensTheSupplements() {
        // Set before signing in and building the screen, so the access check the home screen runs
        // sees a paid user; the fixture's tearDown resets it.
        Composer.setAccessForTest("PAIDUSER")
        fixture.signIn()
        prefs.selectedEdition = "th_chennai"
        val home = fixture.home().get()
        // Waiting for prefs.access makes sure the access check has finished before a date is
        // chosen.
        waitUntil("access checked") { prefs.access }

        home.findViewById<View>(R.id.actions_fab).performClick()
        home.findViewById<View>(R.id.load_date).performClick()
        // Three days ago the Chennai edition came out with its magazine.
        val day = LocalDate.now(ZoneOffset.UTC).minusDays(3)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based, hence monthValue - 1: March, monthValue 3, is
        // passed as 2.
        picker.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val intent = home.nextStarted("the supplements")
        assertEquals(SupplementsActivity::class.java.name, intent.component?.className)
        @Suppress("UNCHECKED_CAST")
        val issues = intent.getSerializableExtra("DATA") as List<IssuesModel>
        assertEquals(listOf("th_chennai", "th_chennai-magazine"), issues.map { it.id }.sorted())
        // Both issues carry the chosen day at midnight UTC: LocalDate's ISO text followed by
        // T00:00:00Z.
        assertEquals(setOf("${day}T00:00:00Z"), issues.map { it.publishedDate }.toSet())

        // The chooser names the main edition and the magazine (assets/editionNames.json).
        val supplements = Robolectric.buildActivity(SupplementsActivity::class.java, intent).setup().get()
        val grid = supplements.findViewById<RecyclerView>(R.id.supplements_recycler)
        waitUntil("supplements listed") { grid.findViewHolderForAdapterPosition(1) != null }
        val labels = (0..1).map {
            grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.item_title).text.toString()
        }
        // Sorted because the order of the two supplements in the grid is not asserted.
        assertEquals(listOf("Magazine", "Main Edition"), labels.sorted())
    }

    @Test
    fun anOlderIssueWithAccessIsDownloadedAndOpensInTheReader() {
        Composer.setAccessForTest("PAIDUSER")
        fixture.signIn()
        prefs.selectedEdition = "th_international"
        val home = fixture.home().get()
        // Both conditions must hold: tapping before access is stored could take the no-access path
        // that the next test covers.
        waitUntil("access checked and issues listed") { prefs.access && home.olderIssues().adapter?.itemCount == 29 }

        home.tapOlderIssue(0)

        val reader = home.nextStarted("the reader")
        // The intent's text is the failure message, so a mismatch shows which activity was
        // actually started.
        assertEquals(reader.toString(), "com.valtalia.enews.reader.ReaderActivity", reader.component?.className)
        // Yesterday's issue is on the device (the rest of its files follow while the reader shows it).
        assertNotNull(IssueManager.getInstance().get(fixture.sampleIssues("th_international")[1].number))
    }

    @Test
    fun withoutAccessAnOlderIssueLeadsToLogin() {
        // Signed in, but Composer answers EXPIREDUSER.
        fixture.signIn()
        prefs.selectedEdition = "th_international"
        val home = fixture.home().get()
        waitUntil("issues listed") { home.olderIssues().adapter?.itemCount == 29 }

        home.tapOlderIssue(0)

        assertEquals(SettingsActivity::class.java.name, home.nextStarted("the login path").component?.className)
        // A null state means IssueManager holds no record of that issue, so nothing was
        // downloaded.
        assertNull(IssueManager.getInstance().getIssueDataState(fixture.sampleIssues("th_international")[1].number))
    }

    @Test
    fun aFreeTrialIsToldOlderIssuesNeedASubscription() {
        Composer.setAccessForTest("FTUSER")
        fixture.signIn()
        prefs.selectedEdition = "th_international"
        val home = fixture.home().get()
        waitUntil("access checked and issues listed") { prefs.access && home.olderIssues().adapter?.itemCount == 29 }

        home.tapOlderIssue(0)

        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(home.getString(R.string.Subs_Alert_older_issue), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(SettingsActivity::class.java.name, home.nextStarted("the login path").component?.className)
    }

    @Test
    fun offlineTheTabShowsRetryWhichLoadsTheIssuesOnceOnline() {
        // Going offline before the home screen is built makes its first load take the no-network
        // path.
        fixture.online(false)
        prefs.selectedEdition = "th_chennai"
        val home = fixture.home().get()

        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.no_network_layout).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.issue_layout).visibility)

        fixture.online(true)
        home.findViewById<View>(R.id.retry).performClick()

        // The Chennai sample yields 6 older issues, against 29 for the international edition.
        waitUntil("issues listed") { home.olderIssues().adapter?.itemCount == 6 }
        assertEquals(View.GONE, home.findViewById<View>(R.id.no_network_layout).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.issue_layout).visibility)
    }
}

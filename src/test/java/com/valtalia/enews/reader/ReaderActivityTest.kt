/*
 * Drives ReaderActivity under Robolectric with the sample issue served by SampleIssueFixture.
 * openReader asks IssueViewManager to show the issue from a plain launcher activity, captures the
 * intent it starts and builds ReaderActivity from that intent, so the reader starts as it does for
 * a host app. Tests switch screens through the bottom navigation bar, and destination() reads the
 * fragment currently in the navigation host. Downloads and bookmark loading finish off the main
 * thread, so waitFor polls and runs main-looper tasks between checks. tearDown destroys the
 * reader, stops the server and empties the bookmark database.
 */
package com.valtalia.enews.reader

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valtalia.bookmark.BookmarkDatabase
import com.valtalia.enews.SampleIssueFixture
import com.valtalia.enews.activities.narticleview.NewArticlePageActivity_
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.digital.span.ThumbnailView
import com.valtalia.enews.authentication.CCIRequestCallback
import com.valtalia.enews.authentication.CCIUserManager
import com.valtalia.enews.events.CCIEventModel
import com.valtalia.enews.events.CCIPageEvent
import com.valtalia.enews.events.ReadingEventManager
import com.valtalia.enews.events.api.CCIReadingEventListener
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.lib.enews.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.lang.ref.WeakReference

/**
 * The reader as a host app opens it: the daily sample issue (replica, pages p1..p4) is downloaded
 * from the content server, then shown through IssueViewManager.
 */
@RunWith(RobolectricTestRunner::class)
class ReaderActivityTest {
    private val fixture = SampleIssueFixture()
    /**
     * A getter, so each use reads the fixture's issue as it is now rather than once at
     * construction.
     */
    private val issue get() = fixture.issue
    private val issueUrl get() = fixture.issueUrl
    private lateinit var launcher: Activity
    /**
     * Null until openReader runs; tearDown's safe calls skip the teardown steps for tests that
     * never opened the reader.
     */
    private var reader: ActivityController<ReaderActivity>? = null

    @Before
    fun setUp() {
        fixture.start()
        // setup() takes the launcher through create, start and resume, so it can start activities.
        launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        reader?.pause()?.stop()?.destroy()
        fixture.stop()
        // The bookmark database outlives the test (a process-wide instance): leave it empty.
        runBlocking(Dispatchers.IO) { BookmarkDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables() }
    }

    /**
     * Runs every task queued on the main looper, such as fragment transactions and posted
     * callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Shows the issue as the host apps do and starts the reader with the intent it sent. */
    private fun openReader(): ReaderActivity {
        // The action string goes to IssueViewManager with the issue; the assertion below checks
        // only the started component.
        IssueViewManager.getInstance().showIssueInReaderView(issue, launcher, "com.example.host.action.VIEW")
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(ReaderActivity::class.java.name, intent.component!!.className)
        // Built from the captured intent, so the reader receives the extras IssueViewManager put
        // on it.
        val controller = Robolectric.buildActivity(ReaderActivity::class.java, intent).setup()
        reader = controller
        idle()
        return controller.get()
    }

    /**
     * The current destination lives in the navigation host's child fragment manager; first()
     * throws if none is attached.
     */
    private fun ReaderActivity.destination(): Fragment =
        supportFragmentManager.findFragmentById(R.id.reader_nav_host_fragment)!!.childFragmentManager.fragments.first()

    private fun ReaderActivity.pagesPager(): ViewPager =
        (destination() as PagesFragment).requireView().findViewById(R.id.reader_pages_pager)

    /** The first bookmark listed in the Bookmarks destination, once it is bound. */
    private fun ReaderActivity.bookmarkRow(): View {
        val list = destination().requireView().findViewById<RecyclerView>(R.id.reader_bookmark_list)
        var row: View? = null
        waitFor("the bookmark is listed") {
            // A RecyclerView creates rows only when measured and laid out, so an exact 1080x1920
            // pass is forced on each poll.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            // Rows are picked by their view holder's class name, so rows of other holder types are
            // skipped.
            row = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { list.getChildViewHolder(it).javaClass.simpleName == "BookMarkDataVH" }
            // Waiting for a click listener means the row has been bound, not only created.
            row?.hasOnClickListeners() == true
        }
        return row!!
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // Fails with the description after 10 seconds; each round sleeps 20 ms, then idles so
            // results posted to the main thread are handled.
            assertTrue(what, System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            idle()
        }
    }

    @Test
    fun theReaderOpensAtTheIssuesCurrentPage() {
        // Index 2 is the third page, p3, and the pager's item index should equal it.
        issue.setCurrentPage(2)

        val activity = openReader()

        assertTrue(activity.destination() is PagesFragment)
        assertEquals(2, activity.pagesPager().currentItem)
        assertEquals("p3", issue.getCurrentPage().getId())
    }

    @Test
    fun aSwipeShowsTheNextPageAndReportsItsPageView() {
        val events = mutableListOf<CCIEventModel>()
        val listener = CCIReadingEventListener { events += it }
        ReadingEventManager.getInstance().registerReadingEventListener(listener)
        try {
            val pager = openReader().pagesPager()
            // Cleared after opening, so only events caused by the page change count.
            events.clear()

            // Moving the pager to index 1 must make p2 the issue's current page and report a page
            // event.
            pager.currentItem = 1
            idle()

            assertEquals("p2", issue.getCurrentPage().getId())
            assertTrue("a page event: $events", events.any { it is CCIPageEvent })
        } finally {
            ReadingEventManager.getInstance().unRegisterReadingEventListener(listener)
        }
    }

    @Test
    fun theScrubberOpensAndAThumbnailTapShowsThatPage() {
        val activity = openReader()
        assertFalse(activity.scrubberHasShown())

        // The scrubber stays hidden until this menu item toggles it.
        shadowOf(activity).clickMenuItem(R.id.reader_toggle_thumbnails)
        idle()
        assertTrue(activity.scrubberHasShown())

        val thumbnails = mutableListOf<ThumbnailView>()
        fun collect(view: View) {
            if (view is ThumbnailView) thumbnails += view
            else if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        // Walks the thumbnail bar's whole view tree; the sample has one ThumbnailView per page,
        // four in all.
        collect(activity.thumbnailNavigationBarView as View)
        assertEquals(4, thumbnails.size)
        // Tapping the fourth thumbnail must move the pager to index 3, which is p4.
        thumbnails[3].getPageImage().performClick()
        idle()

        assertEquals(3, activity.pagesPager().currentItem)
        assertEquals("p4", issue.getCurrentPage().getId())
    }

    @Test
    fun anOverviewTapShowsThatPageInPages() {
        val activity = openReader()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.reader_bottom_navigation)
        navigation.selectedItemId = R.id.navigation_overview
        idle()

        val grid = activity.destination().requireView().findViewById<GridView>(R.id.issueOverviewGrid)
        // performItemClick needs a row view, so the adapter builds the one for position 2; the
        // position and id passed are both 2.
        grid.performItemClick(grid.adapter.getView(2, null, grid), 2, 2)
        idle()

        assertTrue(activity.destination() is PagesFragment)
        // The bottom bar must show Pages as selected as well, not only host PagesFragment.
        assertEquals(R.id.navigation_pages, navigation.selectedItemId)
        assertEquals(2, activity.pagesPager().currentItem)
        assertEquals("p3", issue.getCurrentPage().getId())
    }

    @Test
    fun theFullScreenToggleHidesAndShowsTheBars() {
        val activity = openReader()
        val toggle = activity.findViewById<View>(R.id.full_screen_toggle_button)
        val bottomNavigation = activity.findViewById<View>(R.id.reader_bottom_navigation)
        assertEquals(View.VISIBLE, toggle.visibility)

        // Each tap flips both bars: the first hides the action bar and sets the bottom navigation
        // to GONE, and the second restores both.
        toggle.performClick()
        assertFalse(activity.supportActionBar!!.isShowing)
        assertEquals(View.GONE, bottomNavigation.visibility)

        toggle.performClick()
        assertTrue(activity.supportActionBar!!.isShowing)
        assertEquals(View.VISIBLE, bottomNavigation.visibility)
    }

    @Test
    fun aPageBookmarkIsListedInTheBookmarksAndOpensItsPage() {
        issue.setCurrentPage(1)
        val activity = openReader()
        // Bookmarks the current page, index 1, which is p2.
        shadowOf(activity).clickMenuItem(R.id.reader_page_bookmark)
        // Leave the bookmarked page, then go to the bookmarks.
        activity.pagesPager().currentItem = 3
        activity.findViewById<BottomNavigationView>(R.id.reader_bottom_navigation).selectedItemId = R.id.navigation_bookmark
        idle()
        assertTrue(activity.destination() is BookmarksFragment)

        // Tapping the row makes p2 current again and restarts the reader: a new ReaderActivity
        // intent carries the issue id while this activity finishes.
        activity.bookmarkRow().performClick()
        idle()

        assertEquals("p2", issue.getCurrentPage().getId())
        val intent: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(ReaderActivity::class.java.name, intent.component!!.className)
        assertEquals(issue.getId(), intent.getStringExtra(ReaderActivity.ISSUE_ID_EXTRA))
        assertTrue("the old reader closes", activity.isFinishing)
    }

    @Test
    fun anArticleBookmarkOfAnIssueDeletedFromTheDeviceDownloadsItAndOpensTheArticle() {
        // The article bookmark is made on a2's article screen, which is destroyed before the
        // reader opens.
        issue.setCurrentArticle(fixture.sample.articleId("a2"))
        val article = Robolectric.buildActivity(NewArticlePageActivity_::class.java,
            NewArticlePageActivity_.intent(launcher).issueId(issue.getId()).get()).setup()
        idle()
        shadowOf(article.get()).clickMenuItem(R.id.bookmarkArticle)
        article.pause().stop().destroy()
        val activity = openReader()
        // The issue is deleted after the reader is open, so the bookmark now points to an issue
        // that is not on the device.
        IssueManager.getInstance().delete(issue.getId())
        activity.findViewById<BottomNavigationView>(R.id.reader_bottom_navigation).selectedItemId = R.id.navigation_bookmark
        idle()

        activity.bookmarkRow().performClick()
        // Idling shows a dialog, and its positive button starts the download; the article screen
        // is started only afterwards, so the start is polled for.
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var intent: Intent? = null
        waitFor("the article screen is started") {
            intent = shadowOf(activity).nextStartedActivity
            intent != null
        }

        assertEquals(NewArticlePageActivity_::class.java.name, intent!!.component!!.className)
        // In the re-downloaded issue, the bookmarked article a2 is current.
        assertEquals(fixture.sample.articleId("a2"), IssueManager.getInstance().get(issue.getId()).getCurrentArticle().id)
    }

    @Test
    fun withAccessControlOnAnUnknownLoginIsRefused() {
        // Switches on access control in the process-wide settings before the reader opens.
        CCISettingsManager.getCCIEmbedKitSettings().setAccessControlEnabled(true)
        val activity = openReader()
        val results = mutableListOf<Boolean>()

        activity.showLoginPrompt(activity.supportFragmentManager, CCIRequestCallback { result, _ -> results += result })
        idle()
        val form = ShadowDialog.getLatestDialog() as AlertDialog
        val error = form.findViewById<TextView>(R.id.access_login_error)!!
        // Submitting with both fields empty shows a toast and leaves the inline error hidden, yet
        // still gives the callback a result.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Please enter valid username and password.", ShadowToast.getTextOfLatestToast())
        assertEquals("empty fields are no refused login", View.GONE, error.visibility)

        form.findViewById<EditText>(R.id.access_user_id)!!.setText("reader@example.com")
        form.findViewById<EditText>(R.id.access_password)!!.setText("secret")
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        // One false for each submit: the empty one and the refused login.
        assertEquals(listOf(false, false), results)
        assertFalse(CCIUserManager.hasUserLoggedIn())
        assertTrue("the form stays open", form.isShowing)
        assertEquals(View.VISIBLE, error.visibility)
        assertNotNull(error.text)
    }

    @Test
    fun anIssueNotOnTheDeviceIsDownloadedThenShownAtTheRequestedPage() {
        // The issue is removed, so the call below must download it before the reader can show it.
        IssueManager.getInstance().delete(issue.getId())

        // Takes a weak reference to the launcher and the page id "p3"; the reader starts only
        // after the download, so its start is polled for.
        IssueViewManager.getInstance().startIssueDownloadAndShowPageInReaderView(
            issueUrl, WeakReference(launcher), "com.example.host.action.VIEW", "p3"
        )
        var intent: Intent? = null
        waitFor("the reader is started") {
            intent = shadowOf(launcher).nextStartedActivity
            intent != null
        }

        assertEquals(ReaderActivity::class.java.name, intent!!.component!!.className)
        assertEquals(issue.getId(), intent!!.getStringExtra(ReaderActivity.ISSUE_ID_EXTRA))
        // The current page of the downloaded issue is the requested one.
        assertEquals("p3", IssueManager.getInstance().get(issue.getId()).getCurrentPage().getId())
    }
}

/*
 * Drives the portrait page view activity under Robolectric against a sample issue that a fixture
 * serves, starting it before each test and stopping it after. Each test launches the activity
 * through its generated intent builder from a plain launcher activity. The intent Robolectric
 * records is then built into a real activity, and its controller is kept for teardown. Tests act
 * on the pager, menu items, the top touch strip or the web view client. They then check the
 * issue's current page, the action bar or the intents the activity starts, idling the main looper
 * after each step so that posted work has run.
 */
package com.valtalia.enews.activities.pageview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.valtalia.enews.SampleIssueFixture
import com.valtalia.enews.activities.narticleview.NewArticleViewActivity_
import com.valtalia.enews.activities.pageview.digital.PortraitPageViewActivity_
import com.valtalia.enews.manager.PageSharingManager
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.lang.ref.WeakReference

/**
 * The older page view, started by its intent builder on the daily sample issue (replica, pages
 * p1..p4) downloaded from the content server.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyPageViewActivityTest {
    /**
     * The fixture owns the issue; the getter below reads it on each use, so it is meaningful only
     * after fixture.start().
     */
    private val fixture = SampleIssueFixture()
    private val issue get() = fixture.issue
    private lateinit var launcher: Activity
    /**
     * Stays null until openPageView runs; tearDown uses safe calls, so a test that fails before
     * opening the view still tears down.
     */
    private var controller: ActivityController<PortraitPageViewActivity_>? = null

    @Before
    fun setUp() {
        fixture.start()
        // A bare activity to start from: Robolectric records what it starts rather than launching
        // it, and shadowOf(launcher).nextStartedActivity hands that intent back.
        launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // Walks the activity down its lifecycle before the fixture stops serving the issue.
        controller?.pause()?.stop()?.destroy()
        fixture.stop()
    }

    /**
     * Runs every task queued on Robolectric's paused main looper up to now; without it, posted
     * layout and pager work never runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for work done off the main thread: it sleeps 20 ms, runs queued main-thread tasks, and
     * fails with the given message once 10 s have passed. For example, a condition that turns true
     * on the third poll returns after about 60 ms.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue(what, System.currentTimeMillis() < deadline)
            Thread.sleep(20)
            idle()
        }
    }

    private fun openPageView(): PortraitPageViewActivity_ {
        PortraitPageViewActivity_.intent(launcher).issueId(issue.getId()).parentActivity("com.example.host.action.VIEW").start()
        // Checking the recorded component proves the builder targets this activity and not another
        // one.
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(PortraitPageViewActivity_::class.java.name, intent.component!!.className)
        // setup() runs create, start and resume and makes the window visible.
        val started = Robolectric.buildActivity(PortraitPageViewActivity_::class.java, intent).setup()
        controller = started
        idle()
        return started.get()
    }

    private fun PortraitPageViewActivity_.pager(): ViewPager = findViewById(R.id.pager)

    @Test
    fun thePagesShowAndSwipe() {
        val activity = openPageView()
        val pager = activity.pager()
        // Each of the sample's pages p1..p4 is one pager item.
        assertEquals(4, pager.adapter!!.count)
        assertNotNull("the first page's column is shown", pager.getChildAt(0))

        pager.currentItem = 1
        idle()

        // Moving the pager to item 1 must move the issue's current page to the second page, so the
        // pager drives the model.
        assertEquals("p2", issue.getCurrentPage().getId())
    }

    @Test
    fun aTapOnThePageHidesTheBarsAndATapOnTheTopStripShowsThemAgain() {
        val activity = openPageView()
        assertTrue(activity.supportActionBar!!.isShowing)

        // What a tap on a page (no link there) tells its screen.
        activity.tapOnNonClickableArea()
        assertFalse(activity.supportActionBar!!.isShowing)

        val strip = activity.findViewById<View>(R.id.actionbar_gesture_detector)
        // Both events share one down time, and the up comes 50 ms later, which makes a short tap
        // rather than a long press.
        val now = SystemClock.uptimeMillis()
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertTrue(activity.supportActionBar!!.isShowing)
    }

    @Test
    fun theArticleViewItemOpensTheArticleScreen() {
        val activity = openPageView()

        // clickMenuItem calls the activity's options-item handler directly, with no menu shown.
        shadowOf(activity).clickMenuItem(R.id.showArticleView)

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(NewArticleViewActivity_::class.java.name, intent.component!!.className)
        // The article screen finds the issue through the "issueId" string extra.
        assertEquals(issue.getId(), intent.getStringExtra("issueId"))
    }

    @Test
    fun sharePagesBuildsTheChooserWithThePageImages() {
        val activity = openPageView()
        // The selected thumbnail (the page shown) names the pages to share.
        activity.pager().currentItem = 2
        idle()
        // Index 2 is the third page, p3, which the shared image's name is checked against below.
        assertEquals(listOf(2), PageSharingManager.INSTANCE.getSelectedPageIndexes())

        shadowOf(activity).clickMenuItem(R.id.contentShare)
        var chooser: Intent? = null
        // The chooser starts only after background work, so the test polls; each read of
        // nextStartedActivity consumes the recorded intent, which is why the lambda keeps the
        // non-null one.
        waitFor("the chooser starts") { chooser = shadowOf(activity).nextStartedActivity; chooser != null }

        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        val images = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // One selected page gives one image, served through a content URI and not a file path.
        assertEquals(1, images.size)
        assertEquals("content", images[0].scheme)
        assertTrue(images[0].toString().endsWith("p3.png"))
    }

    @Test
    fun aPageLinkThatNoInstalledAppOpensIsIgnored() {
        val activity = openPageView()
        // With checkActivities(true), Robolectric's startActivity throws when no activity resolves
        // the intent, as on a device without an app for that scheme.
        shadowOf(activity.application).checkActivities(true)

        // True means the client handled the URL itself, so the web view does not load it and the
        // missing handler raises nothing.
        assertTrue(PageWebViewClient(WeakReference(activity), null, 0).shouldOverrideUrlLoading(null, "whatsapp://send?text=p1"))
    }

    @Test
    fun historyBackReturnsToThePageBeforeAJump() {
        val activity = openPageView()

        // The jump is by page id; p4 is pager item 3.
        activity.goToPage("p4")
        idle()
        assertEquals(3, activity.pager().currentItem)

        shadowOf(activity).clickMenuItem(R.id.backButton)
        idle()

        // The back item returns to the position held before the jump, item 0, and makes p1 current
        // again.
        assertEquals(0, activity.pager().currentItem)
        assertEquals("p1", issue.getCurrentPage().getId())
    }
}

/*
 * Opens the reader activity on the sample issue through IssueViewManager and checks when its
 * vertical column pager takes over a drag. The pager and the PDF page view inside it are found by
 * a depth-first search of the window's view tree. Synthetic drags go either to the pager's
 * intercept method or to the page itself. The test expects an upward drag to be taken, a sideways
 * one to be left alone, and no drag to be taken once the page has been panned.
 */
package com.valtalia.enews.activities.pageview.digital.span

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.artifex.mupdf.viewer.ReaderView
import com.valtalia.enews.SampleIssueFixture
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.reader.ReaderActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The reader's column pager with its PageViewPagerAdapter, on the daily sample issue (p1..p4). */
@RunWith(RobolectricTestRunner::class)
class VerticalViewPagerWithWidgetsTest {
    private val fixture = SampleIssueFixture()
    /**
     * Kept only so that tearDown can close the reader; it stays null if the test fails before the
     * reader starts.
     */
    private var reader: ActivityController<ReaderActivity>? = null

    @Before
    fun setUp() = fixture.start()

    @After
    fun tearDown() {
        reader?.pause()?.stop()?.destroy()
        fixture.stop()
    }

    /**
     * Pre-order depth-first search: it returns this view if it matches, else the first match found
     * among the children in order, else null. The result is therefore the first matching view in
     * tree order.
     */
    private fun <T : View> View.first(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).first(type) }
        else -> null
    }

    /** A drag from (fromX, fromY) to (toX, toY), handed to [take]; whether the move was taken. */
    private fun drag(take: (MotionEvent) -> Boolean, fromX: Float, fromY: Float, toX: Float, toY: Float): Boolean {
        // All three events share one down time, so they form a single gesture.
        val time = SystemClock.uptimeMillis()
        take(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        val move = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, toX, toY, 0)
        val taken = take(move)
        // Checks that the receiver did not shift the move event's coordinates in place while
        // handling it.
        assertEquals("the page gets the event as it came", toX, move.x, 0.01f)
        // The up event ends the gesture, so the next drag starts fresh.
        take(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, toX, toY, 0))
        return taken
    }

    @Test
    fun anUpwardDragPagesUnlessThePageIsInUse() {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        IssueViewManager.getInstance().showIssueInReaderView(fixture.issue, launcher, "com.example.host.action.VIEW")
        reader = Robolectric.buildActivity(ReaderActivity::class.java, shadowOf(launcher).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // The shown column's pager is made first.
        val pager = reader!!.get().window.decorView.first(VerticalViewPagerWithWidgets::class.java)!!
        // Drags are centred on the pager and reach 100 px to either side of the centre.
        val x = pager.width / 2f
        val y = pager.height / 2f

        // Upward means y goes from 100 below the centre to 100 above it.
        assertTrue(drag(pager::onInterceptTouchEvent, x, y + 100, x, y - 100))
        assertFalse("sideways", drag(pager::onInterceptTouchEvent, x - 100, y, x + 100, y))

        // Panning the page (its PDF view) puts it in use.
        val page = pager.first(ReaderView::class.java)!!
        drag(page::dispatchTouchEvent, x, y + 100, x, y - 100)
        // The same upward drag as before, now refused because the page has just been panned.
        assertFalse(drag(pager::onInterceptTouchEvent, x, y + 100, x, y - 100))
    }
}

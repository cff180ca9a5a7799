/*
 * Builds a DigitalThumbnailNavigationBarView for an in-memory digital issue inside a real reader
 * activity opened on the sample issue, then checks thumbnail taps and margins. The bar's issue
 * comes from testIssue and is separate from the reader's. The bar gets a
 * ThumbnailPageViewController over that issue, with the reader as its activity. Thumbnails are
 * gathered by walking the bar's view tree, and the tests tap one or read its image's layout
 * params.
 */
package com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.digital

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.valtalia.enews.SampleIssueFixture
import com.valtalia.enews.activities.pageview.ThumbnailPageViewController
import com.valtalia.enews.activities.pageview.digital.testIssue
import com.valtalia.enews.activities.pageview.thumbnail.thumbnailnavigationbar.digital.span.ThumbnailView
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.reader.ReaderActivity
import com.valtalia.lib.enews.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.lang.ref.WeakReference

/** The thumbnails of a digital issue in the reader (on the daily sample issue, p1..p4, one page a column). */
@RunWith(RobolectricTestRunner::class)
class DigitalThumbnailNavigationBarViewTest {
    private val fixture = SampleIssueFixture()
    /**
     * Kept only so that tearDown can close the reader.
     */
    private var reader: ActivityController<ReaderActivity>? = null

    @Before
    fun setUp() = fixture.start()

    @After
    fun tearDown() {
        reader?.pause()?.stop()?.destroy()
        fixture.stop()
    }

    /** The reader, with a digital issue's thumbnails ([p1] [p2 p3] [p4]) added to it. */
    private fun readerWithThumbnails(): Pair<ReaderActivity, List<ThumbnailView>> {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Starts the reader by intent from a bare launcher; the recorded intent is then built into
        // a real ReaderActivity below.
        IssueViewManager.getInstance().showIssueInReaderView(fixture.issue, launcher, "com.example.host.action.VIEW")
        val controller = Robolectric.buildActivity(ReaderActivity::class.java, shadowOf(launcher).nextStartedActivity).setup()
        reader = controller
        val activity = controller.get()
        val digital = testIssue(digital = true, columns = listOf(0, 1, 1, 2)) // [p1] [p2 p3] [p4]
        // The controller gets the digital test issue, not the reader's issue, so taps are
        // interpreted against [p1] [p2 p3] [p4].
        val bar = DigitalThumbnailNavigationBarView(digital, activity, ThumbnailPageViewController(digital, WeakReference(activity), null))
        // Wrapping the bar in a LinearLayout and adding it over the reader's content gives it a
        // parent and a layout pass.
        activity.addContentView(LinearLayout(activity).apply { addView(bar) }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val thumbnails = mutableListOf<ThumbnailView>()
        // Depth-first, in child order; the tests treat index i of the list as page p(i + 1).
        fun collect(view: View) {
            if (view is ThumbnailView) thumbnails += view
            else if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(bar)
        // Four test pages give four thumbnails.
        assertEquals(4, thumbnails.size)
        return activity to thumbnails
    }

    @Test
    fun aTapOnAPageThumbnailShowsTheColumnThatHoldsIt() {
        val (activity, thumbnails) = readerWithThumbnails()
        // Taps p3, which sits in column 1.
        thumbnails[2].findViewById<View>(R.id.imageView).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The reader's page pager moves to column 1, the column that holds p3.
        assertEquals(1, activity.findViewById<ViewPager>(R.id.reader_pages_pager).currentItem)
    }

    @Test
    fun theLastPageOfAColumnLeavesItsWidthFreeOnItsRight() {
        val (activity, thumbnails) = readerWithThumbnails()
        fun rightMargin(row: ThumbnailView) = (row.findViewById<View>(R.id.imageView).layoutParams as ViewGroup.MarginLayoutParams).rightMargin

        val p3 = thumbnails[2]
        assertTrue(p3.bitmapWidth > 0)
        // The last page of a column keeps a right margin equal to its bitmap width scaled by
        // density, truncated to an int; for example, 100 at density 2.0 gives 200 px.
        assertEquals((p3.bitmapWidth * activity.resources.displayMetrics.density).toInt(), rightMargin(p3))
        assertEquals(0, rightMargin(thumbnails[1])) // p2 is not the last of its column
    }
}

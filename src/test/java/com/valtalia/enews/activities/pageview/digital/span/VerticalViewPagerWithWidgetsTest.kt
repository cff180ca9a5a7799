package com.valtalia.enews.activities.pageview.digital.span

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.valtalia.enews.activities.pageview.digital.workarounds.jump.JumpPolygon
import com.valtalia.enews.activities.pageview.digital.workarounds.widgetbox.PageComponentContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric

@RunWith(RobolectricTestRunner::class)
class VerticalViewPagerWithWidgetsTest {

    private class Pages(val interacting: Boolean) : PagerAdapter(), PageComponentContainer {
        override fun getCount() = 3
        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            View(container.context).also { container.addView(it) }
        override fun destroyItem(container: ViewGroup, position: Int, page: Any) = container.removeView(page as View)
        override fun isViewFromObject(view: View, page: Any) = view === page
        override fun isPageInteractionOnGoing() = interacting
        override fun canDoInnerScroll() = false
        override fun hasWebViewInCurrentPage() = false
        override fun getCurrentJumpPolygons() = emptyArray<JumpPolygon>()
    }

    private fun takesDrag(pages: Pages, fromX: Float, fromY: Float, toX: Float, toY: Float): Boolean {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pager = VerticalViewPagerWithWidgets(activity)
        activity.setContentView(pager) // a pager makes its pages only once attached
        pager.adapter = pages
        pager.measure(
            MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY)
        )
        pager.layout(0, 0, 1000, 2000)
        val time = SystemClock.uptimeMillis()
        pager.onInterceptTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        val move = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, toX, toY, 0)
        val taken = pager.onInterceptTouchEvent(move)
        assertEquals(toX, move.x) // the page's children get the event as it came
        return taken
    }

    @Test
    fun anUpwardDragPagesUnlessThePageIsInUse() {
        assertTrue(takesDrag(Pages(interacting = false), 500f, 1500f, 500f, 1000f))
        assertFalse(takesDrag(Pages(interacting = false), 200f, 1000f, 800f, 1000f)) // sideways
        assertFalse(takesDrag(Pages(interacting = true), 500f, 1500f, 500f, 1000f))
    }
}

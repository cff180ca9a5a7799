/*
 * Builds a SlidingUpPanelLayout from an attribute set with a 100 px panel height and a 0.5 anchor
 * point. It is laid out at 1000×2000 with a full-size main view and a 500 px panel. Setting its
 * state to ANCHORED must animate the panel to the anchor and fire only the anchored callback.
 */
package com.valtalia.enews.activities.pageview.thirdparty.slidinguppanel

import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import com.valtalia.lib.enews.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SlidingUpPanelLayoutTest {

    @Test
    fun settingAnchoredSlidesThePanelToTheAnchorAndReportsIt() {
        val context = RuntimeEnvironment.getApplication()
        // Robolectric turns these name and value pairs into the attributes an inflated XML layout
        // would carry.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.slidingPanelHeight, "100px")
            .addAttribute(R.attr.slidingAnchorPoint, "0.5")
            .build()
        val layout = SlidingUpPanelLayout(context, attrs)
        val panel = FrameLayout(context)
        // The first child is the main content and the second is the sliding panel whose top is
        // checked below.
        layout.addView(View(context), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        layout.addView(panel, LayoutParams(LayoutParams.MATCH_PARENT, 500))
        // Records callbacks in order, so the test can assert that exactly one of them fired.
        val calls = mutableListOf<String>()
        layout.setPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {}
            override fun onPanelCollapsed(panel: View) { calls += "collapsed" }
            override fun onPanelExpanded(panel: View) { calls += "expanded" }
            override fun onPanelAnchored(panel: View) { calls += "anchored" }
            override fun onPanelHidden(panel: View) { calls += "hidden" }
        })
        layout.measure(
            MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY)
        )
        layout.layout(0, 0, 1000, 2000)
        // 2000 - 100 = 1900.
        assertEquals(1900, panel.top) // collapsed: only the 100 px strip shows

        layout.panelState = SlidingUpPanelLayout.PanelState.ANCHORED
        // Advances the main looper's clock by 1 s so the slide animation runs to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(listOf("anchored"), calls)
        assertEquals(SlidingUpPanelLayout.PanelState.ANCHORED, layout.panelState)
        // Travel is the panel's 500 px less the 100 px strip, so 400; an anchor of 0.5 lifts the
        // panel 200 px from collapsed.
        assertEquals(1900 - 200, panel.top) // half of the 400 px travel
    }
}

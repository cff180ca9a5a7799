/*
 * Lays out its children like a FrameLayout, then seeds the overlay child tagged "viewO" with a
 * starting selection taken from the bounds of the child tagged "viewB". Seeding happens only while
 * the overlay has no selection, so later layout passes keep whatever selection already exists. The
 * overlay is redrawn after each layout in which both tagged views are found.
 */
package com.valtalia.enews.ncropper

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import kotlin.math.abs

class CropContainerView @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null): FrameLayout(ctx, attrs) {

    /**
     * Holds viewB's bounds for the current pass; it is overwritten on each layout.
     */
    private val tmpRect = Rect()

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // Both views are looked up by tag on every layout, so the layout must tag them exactly
        // "viewB" and "viewO".
        val viewB = findViewWithTag<View>("viewB")
        val viewO = findViewWithTag<OverlayDragRectView>("viewO")
        viewO ?: return

        // When viewB is not found, the overlay is neither seeded nor invalidated.
        viewB?.run {
            val ba = IntArray(2)
            getLocationOnScreen(ba)
            val oa = IntArray(2)
            viewO.getLocationOnScreen(oa)
            Log.d("ARA", "onLayout: B[$left,$top,$right,$bottom] O[${viewO.left},${viewO.top},${viewO.right},${viewO.bottom}] src(${ba[0]},${ba[1]}) dst(${oa[0]},${oa[1]})")
            tmpRect.set(left, top, right, bottom)

            // Initial selection: the bounds of viewB inset by the configured margin percentage
            if (right > left && bottom > top && viewO.currentSelectionRect == null) {
                // With margin 0.1 and viewB at (0,0,1000,800), the selection becomes
                // (100,80,900,720); a margin of 0.5 or more collapses or inverts it.
                val margin = viewO.initialSelectionMarginPercent
                viewO.currentSelectionRect = Rect(
                    tmpRect.left + (abs(right - left) * margin).toInt(),
                    tmpRect.top + (abs(bottom - top)  * margin).toInt(),
                    tmpRect.right - (abs(right - left) * margin).toInt(),
                    tmpRect.bottom - (abs(bottom - top)  * margin).toInt())
            }
            // Invalidated on every pass, including ones where the selection already existed.
            viewO.invalidate()
        }
    }
}

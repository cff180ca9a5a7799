/*
 * Converts a rectangle from one view's local coordinates to another's by going through screen
 * space, adding the source view's screen origin and then subtracting the target's.
 */
package com.valtalia.enews.ncropper

import android.graphics.Rect
import android.view.View

object CoordinateTransformUtil {

    fun rectCoordinateSpaceTransform(rectInSourceView: Rect, sourceView: View, targetView: View): Rect {
        val srcLoc = IntArray(2)
        sourceView.getLocationOnScreen(srcLoc)
        val dstLoc = IntArray(2)
        targetView.getLocationOnScreen(dstLoc)
        val sourceRectOnScreen = Rect(
            srcLoc[0] + rectInSourceView.left,
            srcLoc[1] + rectInSourceView.top,
            srcLoc[0] + rectInSourceView.right,
            srcLoc[1] + rectInSourceView.bottom
        )
        // For example, with the source at screen (100,200) and rect (10,10,50,50), the screen rect
        // is (110,210,150,250); with the target at (40,60) the result is (70,150,110,190).
        return Rect(
            sourceRectOnScreen.left - dstLoc[0],
            sourceRectOnScreen.top - dstLoc[1],
            sourceRectOnScreen.right - dstLoc[0],
            sourceRectOnScreen.bottom - dstLoc[1]
        )
    }


}

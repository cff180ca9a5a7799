/*
 * Measures the display in pixels, converts dp to pixels and renders a view into a bitmap snapshot.
 */
package com.valtalia.enews.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.Display
import android.view.View

object DisplayUtil {
    @JvmStatic
    fun getWidth(display: Display): Int {
        // getSize fills the point with the display size in pixels, and getHeight reads y from the
        // same call.
        val screenRealSize = Point()
        display.getSize(screenRealSize)
        return screenRealSize.x
    }

    @JvmStatic
    fun getHeight(display: Display): Int {
        val screenRealSize = Point()
        display.getSize(screenRealSize)
        return screenRealSize.y
    }

    @JvmStatic
    fun getPixelFromDP(pDisplayMetrics: DisplayMetrics, pDp: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5, then 5.0, then 5.
        return ((pDp * pDisplayMetrics.density) + 0.5f).toInt()
    }

    @JvmStatic
    fun takeViewSnapShot(view: View): Bitmap {
        val b: Bitmap

        // A view that is not yet laid out has no height, so a fixed 1000 by 1000 bitmap is drawn
        // instead.
        if (view.height <= 0 ) {
            b = Bitmap.createBitmap(
                1000, //fallback size while the view has no height yet
                1000,
                Bitmap.Config.ARGB_8888
            )
        }
        else b = Bitmap.createBitmap(
            view.width,
            view.height,
            Bitmap.Config.ARGB_8888
        )
        val c =  Canvas(b)
        // Paints the view's current content onto the bitmap through the canvas.
        view.draw(c)
        return b
    }
}

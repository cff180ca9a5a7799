/*
 * Decides whether the current screen is tablet-sized from its width in dp.
 */
package com.valtalia.enews.util

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object Device {
    @JvmStatic
    fun tabletScreenMode(context: Context?): Boolean {
        val metrics = DisplayMetrics()
        val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(metrics)
        // Converts the pixel width to dp. For example, 1440 px at density 2.0 gives 720, which
        // passes.
        val width_device = metrics.widthPixels / metrics.density
        return (width_device >= 720)
    }
}

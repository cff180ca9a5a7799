package com.valtalia.utility

import android.view.View

/** Fades the view in (VISIBLE) or out (to INVISIBLE or GONE, set once the fade ends). */
fun View.fadeVisibility(visibility: Int, duration: Long = 200L) {
    animate().cancel()
    if (visibility == View.VISIBLE) {
        if (this.visibility != View.VISIBLE) {
            alpha = 0f
            this.visibility = View.VISIBLE
        }
        animate().alpha(1f).setDuration(duration)
    } else {
        animate().alpha(0f).setDuration(duration).withEndAction {
            this.visibility = visibility
            alpha = 1f
        }
    }
}

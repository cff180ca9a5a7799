package com.valtalia.enews.reader

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton

/**
 * The button that switches the page view between normal and full screen. With auto-disappearance
 * on, it hides itself a few seconds after it was last shown, so it doesn't cover the page.
 */
class FullScreenToggleButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.imageButtonStyle
) : AppCompatImageButton(context, attrs, defStyleAttr) {

    private var autoDisappearEnabled = false
    private val disappear = Runnable { visibility = View.INVISIBLE }

    /**
     * Sets the visibility and whether the button then hides itself.
     */
    fun setVisibilityWithAutoDisappearance(visibility: Int, autoDisappear: Boolean) {
        this.visibility = visibility
        setAutoDisappearEnabled(autoDisappear)
    }

    /**
     * On: a visible button hides after [AUTO_DISAPPEAR_DELAY_MS]. Off: a pending hide is dropped.
     */
    fun setAutoDisappearEnabled(enabled: Boolean) {
        autoDisappearEnabled = enabled
        removeCallbacks(disappear)
        if (enabled && visibility == View.VISIBLE) {
            postDelayed(disappear, AUTO_DISAPPEAR_DELAY_MS)
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(disappear)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val AUTO_DISAPPEAR_DELAY_MS = 3000L
    }
}

package com.valtalia.enews.util

import android.content.Context
import android.view.accessibility.AccessibilityManager

object AccessibilityUtil {

    /**
     * True when an accessibility service such as a screen reader is switched on.
     */
    @JvmStatic
    fun isAccessibilityEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        return manager?.isEnabled == true
    }
}

package com.valtalia.enews.reader

import android.content.Context
import android.view.Menu

/**
 * Menu helpers for the reader's navigation items.
 */
object MenuHelper {

    /**
     * Disables the item that leads to the destination on screen ([destinationId]) and dims its
     * icon by the theme's disabled alpha. Other items are left as they are.
     */
    @JvmStatic
    fun disableMenu(context: Context, menu: Menu?, destinationId: Int) {
        val item = menu?.findItem(destinationId) ?: return
        item.isEnabled = false
        val attributes = context.obtainStyledAttributes(intArrayOf(android.R.attr.disabledAlpha))
        val disabledAlpha = try {
            attributes.getFloat(0, 0.5f)
        } finally {
            attributes.recycle()
        }
        item.icon?.mutate()?.alpha = (disabledAlpha * 255).toInt()
    }
}

/*
 * Fits a screen's views to the system bar insets through inset listeners, so padding is recomputed
 * whenever new insets are dispatched. The root view takes the left, top and right insets. It takes
 * the bottom inset only when no visible bottom navigation view is given. A given navigation view
 * grows by the navigation bar height and pads its bottom instead.
 */
package com.valtalia.enews.util

import android.annotation.SuppressLint
import android.content.res.Resources
import android.view.View
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import com.google.android.material.bottomnavigation.BottomNavigationView

@SuppressLint("RestrictedApi")
fun applyEdgeToEdge(window: Window, rootView: View, bottomNavView: BottomNavigationView? = null, resources:Resources) {
    // Asks for dark status bar icons, meant for a light background behind the status bar.
    WindowInsetsControllerCompat(window, window.decorView).let { controller ->
        controller.isAppearanceLightStatusBars = true
    }
    // Apply top/bottom insets
    ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // A visible bottom navigation view handles the bottom inset itself, so the root adds none.
        // Visibility is read again each time insets arrive.
        val bottomPadding = if (bottomNavView != null && bottomNavView.isVisible) 0 else systemBars.bottom

        v.setPadding(systemBars.left, systemBars.top, systemBars.right, bottomPadding)
        // Returning the insets unconsumed lets child views such as the navigation view still
        // receive them.
        insets
    }
    // Apply padding to BottomNavigationView based on navigation bar insets
    bottomNavView?.let { nav ->
        ViewCompat.setOnApplyWindowInsetsListener(nav) { v, insets ->
            val navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val height = resources.getDimensionPixelSize(
                com.google.android.material.R.dimen.design_bottom_navigation_height
            )
            // The height is the standard bottom navigation height plus the bar inset. For example,
            // 168 px plus a 126 px inset makes the view 294 px tall.
            v.layoutParams.height = resources.getDimensionPixelSize(
                com.google.android.material.R.dimen.design_bottom_navigation_height
            ) + navBarInsets.bottom

            // Keeps the top padding. The bottom padding equals the inset, so the items sit above
            // the bar inside the taller view.
            v.setPadding(systemBars.left, v.paddingTop, systemBars.right, navBarInsets.bottom)

            insets
        }
    }
}

/**
 * The same as applyEdgeToEdge(window, ...), called on the window.
 */
@JvmName("applyEdgeToEdgeOnWindow")
fun Window.applyEdgeToEdge(rootView: View, bottomNavView: BottomNavigationView? = null, resources: Resources) =
    applyEdgeToEdge(this, rootView, bottomNavView, resources)

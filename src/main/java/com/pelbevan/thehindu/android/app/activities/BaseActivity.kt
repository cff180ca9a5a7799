package com.pelbevan.thehindu.android.app.activities

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

abstract class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Only this layout-resource overload installs the insets listener.
        applyWindowInsets() // Apply window insets to seamlessly extend the layout
    }

    /**
     * Utility function to apply window insets to your root view.
     * This ensures that content respects the system bars.
     */
    private fun applyWindowInsets() {
        val rootView = findViewById<View>(android.R.id.content)
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // setPadding takes pixels. With a 63 px status bar the top padding becomes 143 px.
            // Left and right are set to 0, so side insets are ignored.
            v.setPadding(0, systemBarsInsets.top + 80, 0, systemBarsInsets.bottom)
            // Insets are returned unconsumed so child views still receive them.
            insets
        }
    }
}

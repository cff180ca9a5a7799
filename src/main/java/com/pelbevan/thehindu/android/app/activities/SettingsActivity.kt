package com.pelbevan.thehindu.android.app.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.fragments.SettingsFragment
import com.pelbevan.thehindu.android.app.listeners.ISettingsFragmentListener

/**
 * The settings screen opened from the home page's settings icon (started for a result). It shows
 * [SettingsFragment]: the account part on top, the settings list below. When a part asks to go
 * home, the screen finishes with RESULT_OK and extra "ACTION" = "HOME", which the home page
 * answers by selecting its home tab.
 */
class SettingsActivity : BaseActivity(), ISettingsFragmentListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        supportActionBar?.setTitle(R.string.settings_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // On re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_container, SettingsFragment.newInstance("", ""))
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun triggerHome() {
        setResult(RESULT_OK, Intent().putExtra(EXTRA_ACTION, ACTION_HOME))
        finish()
    }

    companion object {
        /** The result extra HomePageActivity reads. */
        private const val EXTRA_ACTION = "ACTION"
        private const val ACTION_HOME = "HOME"
    }
}

package com.pelbevan.thehindu.android.app.listeners

/** A settings or account screen asks its host to go back to the home tab. */
interface ISettingsFragmentListener {
    fun triggerHome()
}

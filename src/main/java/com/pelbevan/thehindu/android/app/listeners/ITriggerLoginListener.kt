package com.pelbevan.thehindu.android.app.listeners

/** A host that can take the user to sign-in or back to the home tab. */
interface ITriggerLoginListener {
    fun goToLogin()
    fun goToHome()
}

package com.pelbevan.thehindu.android.app.listeners

/** A host told that the user chose to go on into the app (onboarding pages). */
interface IContinueToAppListener {
    fun handleClick()
}

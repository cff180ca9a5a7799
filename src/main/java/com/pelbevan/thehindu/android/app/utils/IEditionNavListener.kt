package com.pelbevan.thehindu.android.app.utils

/** Told which edition the user picked in the editions list. */
interface IEditionNavListener {
    fun onItemSelected(ID: String)
}

package com.valtalia.enews.readoutloud

/** Told once a speech engine's setup has ended, [success] false when it can't speak. */
interface ISetupListener {
    fun onSetupFinish(success: Boolean)
}

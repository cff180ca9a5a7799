package com.valtalia.enews.readoutloud

import android.content.Context
import android.view.View
import android.widget.Toast

import com.valtalia.lib.enews.R

/**
 * The popup's spinner shows, and its play buttons are off, until the speech engine is ready.
 * Runs on the main thread.
 */
internal fun ReadoutLoudPlayer.showInitialisationProgressVisibility() {
    val ready = currentState != ReadoutLoudPlayer.State.NOT_INITIATED && currentState != ReadoutLoudPlayer.State.INITIALISING_PLAYER
    (loadingView ?: mainView?.findViewById(R.id.loading_view))?.visibility = if (ready) View.GONE else View.VISIBLE
    playButton?.isEnabled = ready
    playThisButton?.isEnabled = ready
}

/**
 * Tells the user the engine could not speak ([message], or a general one when the engine gave
 * none) and puts the popup back in its ready state. Runs on the main thread.
 */
internal fun ReadoutLoudPlayer.showPlayerError(message: String, context: Context) {
    showInitialisationProgressVisibility()
    playButton?.setImageResource(R.drawable.ic_play)
    Toast.makeText(context, message.ifBlank { context.getString(R.string.readout_loud_player_error) }, Toast.LENGTH_LONG).show()
}

package com.valtalia.enews.readoutloud

import com.valtalia.lib.enews.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The player's own setup listener: a ready engine makes the player INITIATED; one that failed
 * leaves it NOT_INITIATED, so showing the popup again sets the engine up anew. Either way the
 * popup's views are refreshed on the main thread, and a failure is shown.
 */
internal class SetupListener : ISetupListener {
    override fun onSetupFinish(success: Boolean) {
        ReadoutLoudPlayer.currentState = if (success) ReadoutLoudPlayer.State.INITIATED else ReadoutLoudPlayer.State.NOT_INITIATED
        ReadoutLoudPlayer.helperScope.launch(Dispatchers.Main.immediate) {
            ReadoutLoudPlayer.showInitialisationProgressVisibility()
            if (!success) {
                ReadoutLoudPlayer.mainView?.context?.let {
                    ReadoutLoudPlayer.showPlayerError(it.getString(R.string.readout_loud_setup_error), it)
                }
            }
        }
    }
}

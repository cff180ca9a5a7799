package com.valtalia.enews.readoutloud

import android.content.Context
import java.util.Locale

/**
 * A speech engine the read-aloud player speaks through. An app registers its engines on
 * ExternalLibServiceHandler; the article screen picks the one whose [serviceName] is the selected
 * TTS service of the settings, else [DefaultTTSPlayer]. An engine that had [onDestroy] is set up
 * again by [setup] before it speaks.
 */
interface ITTSPlayer {
    /** The name the settings select the engine by. */
    val serviceName: String

    /** Prepares the engine; [setupListener] hears whether it is ready. Progress goes to [playerListener]. */
    fun setup(context: Context, playerListener: IPlayerListener, setupListener: ISetupListener?)

    /** Starts speaking [contentToSpeak]; [contentId] is the utterance id the listener hears back. */
    suspend fun speak(issueId: String?, contentToSpeak: String?, contentId: String?, locale: Locale?)

    fun stop()

    /** Releases what the engine holds. */
    fun onDestroy()

    /** Stops whatever is being spoken unless it is [contentId]. */
    fun cancelAllExcept(contentId: String)
}

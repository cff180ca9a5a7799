/*
 * Wraps one platform TextToSpeech instance. setup creates it and, once it starts successfully,
 * routes its progress callbacks to the IPlayerListener. speak passes text to it with the content
 * id as utterance id, and stop and onDestroy halt or release it. currentContentId keeps the last
 * id passed to speak, so cancelAllExcept can leave that utterance running. Before setup or after
 * onDestroy there is no engine, and every call does nothing.
 */
package com.valtalia.enews.readoutloud

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log

import com.valtalia.enews.settings.CCISettingsManager

import java.util.Locale

/**
 * The engine used when the app registers none that the settings select: the platform's
 * TextToSpeech, at the speech rate of the settings. The content id is the utterance id, so the
 * player hears back which article started, ended or failed.
 */
class DefaultTTSPlayer : ITTSPlayer {
    override val serviceName: String
        get() = SERVICE_NAME

    private var textToSpeech: TextToSpeech? = null

    /**
     * Volatile, so a write in speak is seen by cancelAllExcept when called from another thread.
     */
    @Volatile
    private var currentContentId: String? = null

    override fun setup(context: Context, playerListener: IPlayerListener, setupListener: ISetupListener?) {
        // An engine from an earlier setup is shut down, so repeated setups keep only one instance.
        textToSpeech?.shutdown()
        // The lambda captures this variable, not a value, so once the constructor's result is
        // assigned the callback reaches the same engine.
        var engine: TextToSpeech? = null
        engine = TextToSpeech(context.applicationContext) { status ->
            val ready = status == TextToSpeech.SUCCESS
            if (ready) {
                // Progress callbacks are wired only when the engine started.
                engine?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onStart(utteranceId: String?) = playerListener.onStart(utteranceId)

                    override fun onDone(utteranceId: String?) = playerListener.onDone(utteranceId)

                    @Deprecated("Deprecated in Java")
                    override fun onError(utteranceId: String?) = playerListener.onError(utteranceId ?: "", "")

                    override fun onError(utteranceId: String?, errorCode: Int) =
                        playerListener.onError(utteranceId ?: "", "Text to speech error $errorCode")
                })
            } else {
                Log.e(TAG, "The platform's text to speech did not start: $status")
            }
            // The setup listener hears both outcomes, with ready false on failure.
            setupListener?.onSetupFinish(ready)
        }
        textToSpeech = engine
    }

    override suspend fun speak(issueId: String?, contentToSpeak: String?, contentId: String?, locale: Locale?) {
        val engine = textToSpeech ?: return
        currentContentId = contentId
        // A null locale keeps the engine's current language.
        locale?.let { engine.setLanguage(it) }
        // The rate is read from the settings at every call, so a change applies from the next
        // item.
        engine.setSpeechRate(CCISettingsManager.getCCIEmbedKitSettings().readoutLoudSpeechRate)
        // QUEUE_FLUSH drops whatever is playing or queued, so only the newest item is spoken.
        engine.speak(contentToSpeak, TextToSpeech.QUEUE_FLUSH, null, contentId)
    }

    override fun stop() {
        textToSpeech?.stop()
    }

    override fun onDestroy() {
        textToSpeech?.shutdown()
        // Cleared, so later calls do nothing until setup runs again.
        textToSpeech = null
    }

    override fun cancelAllExcept(contentId: String) {
        // This compares against the last id given to speak, even if that utterance has finished. A
        // player that has never spoken has a null id, so it always stops.
        if (currentContentId != contentId) {
            stop()
        }
    }

    companion object {
        const val SERVICE_NAME = "Platform TTS"
        private val TAG = DefaultTTSPlayer::class.java.simpleName
    }
}

/*
 * Speaks text aloud through Amazon Polly behind the ITTSPlayer interface. setup must run first: on
 * an IO coroutine it builds a presigning client from Cognito credentials and loads the voice list,
 * then reports the result to the setup listener. speak asks that client for a presigned MP3 URL
 * and hands it to a fresh MediaPlayer, which prepares asynchronously. The player's prepared,
 * completion and error callbacks report start, done and error to the player listener.
 * currentContentId, set by cancelAllExcept, decides whether a prepared clip may start at all.
 */
package com.pelbevan.thehindu.android.app.utils

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.Log
import android.widget.Toast

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Regions
import com.amazonaws.services.polly.AmazonPollyPresigningClient
import com.amazonaws.services.polly.model.DescribeVoicesRequest
import com.amazonaws.services.polly.model.OutputFormat
import com.amazonaws.services.polly.model.SynthesizeSpeechPresignRequest
import com.amazonaws.services.polly.model.Voice
import com.valtalia.enews.external.serviceapi.LibServiceHandler
import com.valtalia.enews.readoutloud.IPlayerListener
import com.valtalia.enews.readoutloud.ISetupListener
import com.valtalia.enews.readoutloud.ITTSPlayer
import com.valtalia.enews.util.CCIeNewsAndroidResourceManager
import com.valtalia.enews.util.ConnectionUtil

import java.io.IOException
import java.net.URL
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

/*
 * Read-aloud player backed by Amazon Polly
 */
class AmazonPollyTTS : LibServiceHandler(), ITTSPlayer {


    companion object {
        @JvmStatic
        val TAG: String? = AmazonPollyTTS::class.simpleName
    }

    override val serviceName: String
        get() = "Amazon Polly"

    /**
     * Assigned in setup and read inside the MediaPlayer callbacks; if a callback fires before
     * setup has run, reading this lateinit property throws.
     */
    lateinit var ttsPlayerListener: IPlayerListener
    /**
     * Replaced by setupNewMediaPlayer for each clip and set to null by stop, so at most one player
     * is held at a time.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Null until setup's coroutine finishes, and reset to null if loading voices fails; speak
     * dereferences it with !!, so speak before a successful setup ends in its catch block and
     * plays nothing.
     */
    internal var client: AmazonPollyPresigningClient? = null
    internal var voices: List<Voice>? = null
    var COGNITO_POOL_ID: String = "YOUR_COGNITO_POOL_ID"
    private val helperJob = SupervisorJob()
    private val helperScope = CoroutineScope(Dispatchers.IO + helperJob )
    /**
     * Volatile because cancelAllExcept writes it while the prepared callback reads it, and the two
     * may run on different threads.
     */
    @Volatile
    private var currentContentId:String =""

    override fun cancelAllExcept(contentId: String) {
        // The id is recorded first, so a clip for another id that is still preparing is released
        // rather than started when its prepared callback compares ids.
        currentContentId = contentId
        try {
            // isPlaying can throw IllegalStateException in some player states, hence the catch.
            if (mediaPlayer?.isPlaying == true) {
                stop()
            }
        } catch (e: IllegalStateException) {
            Log.w(DigitalTTS.TAG, "cancelAllExcept: Couldn't stop as : ", e)

        }
    }

    override fun setupService(pContext: Context?) {
       // Creates an idle player with no content id bound to its callbacks.
       setupNewMediaPlayer(null)
    }

    override fun setup(
        context: Context,
        playerListener: IPlayerListener,
        setupListener: ISetupListener?
    ) {
        this.ttsPlayerListener = playerListener
        // When a client already exists and someone is waiting, success is reported at once and no
        // new client is built.
        if(client != null && setupListener != null){
            setupListener.onSetupFinish(true)
            return
        }
        // Credential and network work runs off the caller's thread, so setup returns before it
        // finishes; callers must wait for onSetupFinish.
        helperScope.async(Dispatchers.IO) {
            val provider = CognitoCachingCredentialsProvider(
                context.applicationContext,  // get the context for the application
                COGNITO_POOL_ID,         // Identity Pool ID
                Regions.AP_SOUTH_1          // Region of the identity pool
            )

            client = AmazonPollyPresigningClient(provider)

            Log.d(TAG, "onResult: Created polly pre-signing client")
            if (voices == null) {
                val request = DescribeVoicesRequest()
                try {
                    // Get the list of voices from Polly
                    voices = client!!.describeVoices(request).voices

                    Log.i(TAG, "Available Polly voices: $voices")

                    setupListener?.onSetupFinish(true)

                } catch (e: RuntimeException) {
                    Log.e(TAG, "Unable to get available voices.", e)
                    // Clearing both lets a later setup call build them again instead of returning
                    // early.
                    client = null
                    voices = null
                    setupListener?.onSetupFinish(false)
                }

            }
        }
    }

    override suspend fun speak(issueId: String?, contentToSpeak: String?, contentId: String?, locale: Locale?) {
        var presignedSynthesizeSpeechUrl: URL? = null
        try {
            // A null locale goes straight to the English lookup, and a null or empty id from the
            // first lookup also falls back to it.
            var localVoiceID = if (locale!= null) selectVoiceWithLocale(locale!!) else null
            if (localVoiceID == null || localVoiceID.isEmpty()) {
                localVoiceID = selectVoiceWithLocale(Locale.ENGLISH)
            }
            val presignRequest = SynthesizeSpeechPresignRequest()
                .withText(contentToSpeak)
                .withVoiceId(localVoiceID)
                .withOutputFormat(OutputFormat.Mp3)

            // The presigned URL lets MediaPlayer stream the MP3 straight over HTTP. A failure here
            // is logged and nothing is played.
            presignedSynthesizeSpeechUrl = client!!.getPresignedSynthesizeSpeechUrl(presignRequest)
            Log.i(TAG, "Playing speech from presigned URL")

        } catch (e: Exception) {
            Log.e(TAG, "Unable to set data source for the media player! " + e.message)
            return

        }

        // Create a media player to play the synthesized audio stream.
        setupNewMediaPlayer(contentId)
        // setupNewMediaPlayer has just released any earlier player and bound this contentId into
        // the new player's callbacks; the stream type must be set before prepareAsync.
        mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        try {
            // Set media player's data source to previously obtained URL.
            mediaPlayer!!.setDataSource(presignedSynthesizeSpeechUrl.toString())
        } catch (e: IOException) {
            Log.e(TAG, "Unable to set data source for the media player! " + e.message)
            return
        }

        // Start the playback asynchronously (since the data source is a network stream).
        mediaPlayer!!.prepareAsync()
    }

    /**
     * Returns null when voices is still null or holds no voice with that name.
     */
    private fun selectVoiceWithLocale(locale: Locale):String? {
        // Always picks the "Raveena" voice; the locale is not used.
        val voice = voices?.firstOrNull { it.name == "Raveena" }
        return voice?.id ?: null
    }

    /**
     * Example: languageCode "en-IN" splits into ["en", "IN"]; locale en_IN matches, "en" with an
     * empty country matches, and en_US fails on the country.
     */
    private fun matchVoiceLocale(locale: Locale, voice: Voice): Boolean {
        val voiceLangCode = voice.languageCode
        val bothCodes = voiceLangCode.split("-")
        var match = true
        if (bothCodes.contains(locale.language)) {
            // If country code is not empty then it should match too!
            if (!locale.country.isEmpty() && !bothCodes.contains(locale.country)) {
                match = false
            }
        } else {
            match = false
        }
        return match
    }




    /**
     * Stops only while playing but releases whenever a player exists, so the next speak or
     * setupService has to create a new one.
     */
    override fun stop() {
        if(mediaPlayer != null){
            if(mediaPlayer!!.isPlaying)
                mediaPlayer!!.stop()

            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    override fun onDestroy() {
        stop()
        mediaPlayer = null
    }

    /**
     * Releasing the previous player first keeps a single native player alive; contentID is
     * captured by all three callbacks of the new one.
     */
    private fun setupNewMediaPlayer(contentID: String?){
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer()

        // After a clip ends, the finished player is released and a new idle player is made for the
        // same id, so mediaPlayer does not stay on a released instance.
        mediaPlayer!!.setOnCompletionListener { mp ->
            mp.release()
            ttsPlayerListener?.let { it.onDone(contentID?.toString() ?: "") }
                setupNewMediaPlayer(contentID)
        }

        /*
         the media player will start playing as soon as enough data is buffered
          */
        mediaPlayer!!.setOnPreparedListener {

            // Example: if cancelAllExcept set "B" while clip "A" was buffering, "A" is released
            // here and onStart is never sent for it.
            if(contentID!! != currentContentId){
                it.release()
            }else {
                it.start()
                ttsPlayerListener?.let { it.onStart(contentID.toString()) }
            }
        }

        // Shows a toast and then sends onError with an empty message for this clip's id.
        mediaPlayer!!.setOnErrorListener { mp, what, extra ->
            ttsPlayerListener?.let { listener ->
                showErrorMessage(what,"Error while playing")
                listener.onError(contentID?.toString() ?: "", "")
            }
            // Handled: MediaPlayer calls no completion listener after it, so an error is not reported as done.
            true
        }

    }

    /**
     * Does nothing when the shared context is null; otherwise it shows text such as "Error while
     * playing : 1", or "No Network" when the device is offline.
     */
    private fun showErrorMessage(errorCode: Int?,message: String) {
        val context = CCIeNewsAndroidResourceManager.getInstance().getContext()
        if (null != context) {
            var errorCodeAdded = message + " : "+errorCode
            var length = Toast.LENGTH_LONG
            if(ConnectionUtil.isDeviceOffline(context)){
                length = Toast.LENGTH_LONG
                errorCodeAdded = "No Network"
            }

            Toast.makeText(context, errorCodeAdded, length).show()
        }
    }
}

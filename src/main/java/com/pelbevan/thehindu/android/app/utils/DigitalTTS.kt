/*
 * Plays server-provided MP3 audio for an article as a read-aloud player. speak stops any current
 * playback, builds an audio query URL from the issue's cciobjects.json URL, and gets the MP3
 * address from getMp3Url. It then binds a fresh MediaPlayer to the content id and prepares it
 * asynchronously. When preparation ends, the volatile currentContentId set by cancelAllExcept
 * decides whether that player starts or is released, so only the latest request plays. setup must
 * run before any player callback fires, because the listeners report to the lateinit
 * ttsPlayerListener.
 */
package com.pelbevan.thehindu.android.app.utils

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.Log
import android.widget.Toast

import com.valtalia.enews.external.serviceapi.LibServiceHandler
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.readoutloud.IPlayerListener
import com.valtalia.enews.readoutloud.ISetupListener
import com.valtalia.enews.readoutloud.ITTSPlayer
import com.valtalia.enews.util.CCIeNewsAndroidResourceManager
import com.valtalia.enews.util.ConnectionUtil

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

import org.json.JSONObject

class DigitalTTS : LibServiceHandler(), ITTSPlayer {
    companion object {
        @JvmStatic
        val SERVICE_NAME = "Digital TTS"
        @JvmStatic
        val INITIALISATION_FAILED_ERROR = -7
        @JvmStatic
        val TAG = DigitalTTS::class.simpleName
    }

    override val serviceName: String
        get() = SERVICE_NAME
    var mediaPlayer: MediaPlayer? = null
    /**
     * Creates an initial player with no content id; speak replaces it with one bound to the
     * requested id.
     */
    override fun setupService(pContext: Context?) {
        setupNewMediaPlayer(null)
    }

    override fun setup(
        context: Context,
        playerListener: IPlayerListener,
        setupListener: ISetupListener?
    ) {
        // Stores the listener and reports setup as successful at once, with no checks.
        ttsPlayerListener = playerListener
        setupListener?.onSetupFinish(true)
    }

    lateinit var ttsPlayerListener: IPlayerListener

    private val helperJob = SupervisorJob()
    private val helperScope: CoroutineScope = CoroutineScope(Dispatchers.IO + helperJob)

    @Volatile
    private var currentContentId = ""

    override suspend fun speak(
        issueId: String?,
        contentToSpeak: String?,
        contentId: String?,
        locale: Locale?
    ) {
        withContext(Dispatchers.Default) {
            val issueDataManager = IssueManager.getInstance()
            val issue = issueDataManager.get(issueId)
            // Runs before the issue check, so a new request always stops current playback,
            // even for an unknown issue. A null contentId throws here.
            cancelAllExcept(contentId!!)
            if (issue == null) return@withContext

            val cciObjectsUrl = issue.dataState.cciObjectsJsonUrl
            val audioQuery = "getAudioMP3?articleId=$contentId"
            // For example, .../issue/OPS/cciobjects.json with contentId 42 becomes
            // .../issue/getAudioMP3?articleId=42; a URL without that suffix is used unchanged.
            val newUrl = cciObjectsUrl.replace("OPS/cciobjects.json", audioQuery)

            // A null result from any fetch or parse failure ends the call silently, with earlier
            // playback already stopped.
            val audioUrl: String = getMp3Url(newUrl) ?: return@withContext

            setupNewMediaPlayer(contentId)
            mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            try {
                mediaPlayer!!.setDataSource(audioUrl)
            } catch (e: IOException) {
                Log.e(TAG, "Unable to set data source for the media player! " + e.message)
                return@withContext
            }
            // Returns at once; playback starts in the prepared listener only if no newer request
            // has changed currentContentId meanwhile.
            mediaPlayer!!.prepareAsync()
        }
    }

    /**
     * Returns the audioMp3Url field of the JSON reply. The status code is only logged and the body
     * is read either way, so a failed stream read on an error status, malformed JSON or a missing
     * key all give null. Building the URL sits outside the try, so a malformed or null address
     * throws to the caller.
     */
    suspend fun getMp3Url(requestUrl: String?): String? {
        return withContext(Dispatchers.IO) {
            val url = URL(requestUrl)
            var audioUrl: String? = null

            try {
                val connection = url.openConnection()

                if (connection is HttpURLConnection) {
                    connection.requestMethod = "GET"
                    val response = connection.responseCode
                    Log.d("RESPONSE",response.toString())
                    if (response == 200) {
                        Log.d(TAG, "getMp3Url: OK : ${connection.responseMessage}")
                    } else {
                        Log.d(TAG, "getMp3Url: NOT OK")
                    }
                }

                val inputStream: InputStream = connection.inputStream
                val responseJson = convertStreamToString(inputStream)
                val jsonResponse = JSONObject(responseJson)
                audioUrl = jsonResponse.getString("audioMp3Url")
                inputStream.close()
            } catch (e: Exception) {
                Log.d(TAG, e.localizedMessage)
                audioUrl = null
            }

            return@withContext audioUrl
        }
    }

    /**
     * Joins the lines with a newline after each, so lines a and b give "a\nb\n". A read error is
     * printed and the text read so far is returned, and the stream is closed in every case.
     */
    fun convertStreamToString(`is`: InputStream?): String {
        val reader = BufferedReader(InputStreamReader(`is`))
        val sb = StringBuilder()

        var line: String?
        try {
            while (reader.readLine().also { line = it } != null) {
                sb.append(line + "\n")
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                `is`!!.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return sb.toString()
    }


    /**
     * Stops the player if it is playing, logging an IllegalStateException instead of throwing,
     * then releases it.
     */
    override fun stop() {
        mediaPlayer?.let {
            try {
                if (it.isPlaying) {
                    it.stop()
                }
            } catch (ise: IllegalStateException) {
                Log.w(TAG, "stop: ${ise.message}", ise)
            }

            it.release()
        }
    }

    override fun onDestroy() {
        stop()
        mediaPlayer = null
    }


    /**
     * Records the new id before stopping, so a player still preparing for an older id releases
     * itself instead of starting.
     */
    override fun cancelAllExcept(contentId: String) {
        currentContentId = contentId
        try {
            if (mediaPlayer?.isPlaying == true) {
                stop()
            }
        } catch (ise: IllegalStateException) {
            Log.w(TAG, "cancelAllExcept: Couldn't stop as : ", ise)
        }
    }

    fun setupNewMediaPlayer(contentId: String?) {
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer().apply {
            // After playback ends, the player is released, the listener is told, and a fresh
            // unprepared player for the same id is installed.
            setOnCompletionListener {
                it.release()
                ttsPlayerListener.onDone(contentId ?: "")
                setupNewMediaPlayer(contentId)
            }

            // Only start playback if this content is still the one requested last
            setOnPreparedListener {
                // A preparation made outdated by a newer request releases its player without
                // notifying the listener.
                if (!contentId!!.equals(currentContentId)) {
                    it.release()
                } else {
                    it.start()
                    ttsPlayerListener.onStart(contentId)
                }
            }

            setOnErrorListener { mp, what, extra ->
                ttsPlayerListener?.run {
                    showErrorMessage(what, "Error while playing")

                    onError(
                        contentId ?: "",
                        "Error while playing"
                    )
                }

                // Returning false makes MediaPlayer also invoke the completion listener, which
                // releases and replaces the player.
                return@setOnErrorListener false
            }
        }


    }

    /**
     * Shows a long toast only when a context is available: "No Network" when offline, otherwise
     * the message and code, such as "Error while playing : 1".
     */
    private fun showErrorMessage(errorCode: Int?, message: String) {
        CCIeNewsAndroidResourceManager.getInstance().getContext()?.let {

            val msg = if (ConnectionUtil.isDeviceOffline(it)) {
                "No Network"
            } else {
                "$message : $errorCode"
            }

            Toast.makeText(
                it, msg,
                Toast.LENGTH_LONG
            ).show()
        }
    }
}

/*
 * Keeps one MediaPlayer for the current episode and drives it from start commands. onStartCommand
 * first refreshes the foreground notification, then sends PLAY, PAUSE and SEEK_TO on to play,
 * pause and seekTo. The fields mediaPlayer, prepared and startWhenPrepared work together: play
 * builds a player and prepares it asynchronously, prepared() starts it only if playback is still
 * wanted, and releasePlayer resets all three. While the episode plays, progressTick posts itself
 * again on the main looper each second to broadcast the status, and history writes run on a
 * separate IO scope.
 */
package com.pelbevan.thehindu.android.app.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import com.pelbevan.thehindu.android.app.AppDatabase
import com.pelbevan.thehindu.android.app.activities.PodcastPlayerActivity
import com.pelbevan.thehindu.android.app.fragments.PodcastEpisode
import com.pelbevan.thehindu.android.app.models.podcast.ArticleDetailsModel
import com.pelbevan.thehindu.android.app.models.room.podcasthistory.RecentlyPlayedEntity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Plays one podcast episode at a time as a foreground service.
 *
 * Commands (intent action): PLAY (extras DATA: PodcastEpisode, ARTICLE: ArticleDetailsModel,
 * URL: the audio), PAUSE, SEEK_TO (SEEK_POSITION in ms). PLAY of the episode already loaded
 * (same id and URL) resumes it; PLAY of another one replaces it.
 *
 * Broadcasts, both limited to this package: MUSIC_STATUS_UPDATE (isPlaying, currentPosition,
 * duration in ms, DATA, ARTICLE) after every command, every second while playing and at the end;
 * MUSIC_SERVICE_STOPPED when the service ends. Each episode that starts playing is written to the
 * recently played history.
 */
class PodcastService : Service() {

    /**
     * Non-null from play until releasePlayer; stopIfIdle treats a null value as idle.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * The loaded episode, its article and its audio URL; play compares the URL and episode id of a
     * new request against these to decide whether to resume or replace.
     */
    private var episode: PodcastEpisode? = null
    private var article: ArticleDetailsModel? = null
    private var audioUrl: String? = null
    /**
     * True once the current player has finished preparing; start, seek, position and duration are
     * used only when it is set.
     */
    private var prepared = false
    /**
     * Whether preparation should end in playback. play sets it and pause clears it, so a pause
     * that arrives during preparation leaves the episode loaded but silent.
     */
    private var startWhenPrepared = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * SupervisorJob keeps one failed history write from cancelling later ones, and the handler
     * logs the failure instead of letting it propagate.
     */
    private val history = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, e ->
            Log.e(TAG, "Could not record the episode in the history", e)
        }
    )

    /**
     * Sends the status, then posts itself again after TICK_MS only while playing, so the chain
     * stops by itself after a pause or at the end.
     */
    private val progressTick = object : Runnable {
        override fun run() {
            sendStatus()
            if (isPlaying()) {
                handler.postDelayed(this, TICK_MS)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing DATA extra, or one of the wrong type, gives null.
        val requested = intent?.getSerializableExtra(DATA) as? PodcastEpisode
        // Callers start PLAY and PAUSE with startForegroundService, which requires startForeground
        // soon after, whatever the command turns out to do.
        showNotification(requested ?: episode)
        // Every branch except a real play request ends in stopIfIdle, so a command reaching a
        // service with no player stops it again right after the notification was posted.
        when (intent?.action) {
            ACTION_PLAY -> {
                if (requested == null) {
                    stopIfIdle()
                } else {
                    // Without a URL extra, the episode's own audioUrl is used.
                    play(
                        requested,
                        intent.getSerializableExtra(ARTICLE) as? ArticleDetailsModel,
                        intent.getStringExtra(URL) ?: requested.audioUrl
                    )
                }
            }

            ACTION_PAUSE -> {
                pause()
                stopIfIdle()
            }

            ACTION_SEEK_TO -> {
                seekTo(intent.getIntExtra(SEEK_POSITION, 0))
                stopIfIdle()
            }

            else -> stopIfIdle()
        }
        return START_NOT_STICKY
    }

    private fun play(requested: PodcastEpisode, requestedArticle: ArticleDetailsModel?, url: String) {
        val player = mediaPlayer
        // The same player, URL and episode id means resume rather than reload, for example when
        // the notification's Play button is pressed after a pause.
        if (player != null && url == audioUrl && requested.id == episode?.id) {
            episode = requested
            article = requestedArticle ?: article
            if (prepared) {
                startPlayback(player)
            } else {
                startWhenPrepared = true
            }
            return
        }

        // Releasing first resets prepared and removes pending ticks; prepared() ignores any
        // callback from the old player by comparing identity.
        releasePlayer()
        episode = requested
        // Without an article, a minimal one is built from the episode's title and link, so
        // broadcasts and the notification still carry one.
        article = requestedArticle ?: ArticleDetailsModel(title = requested.title, url = requested.link)
        audioUrl = url
        val newPlayer = MediaPlayer()
        mediaPlayer = newPlayer
        startWhenPrepared = true
        try {
            newPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            newPlayer.setOnPreparedListener { prepared(it) }
            newPlayer.setOnCompletionListener { finished() }
            // Returning true marks the error as handled, so the completion listener is not called
            // after it; onDestroy then broadcasts MUSIC_SERVICE_STOPPED.
            newPlayer.setOnErrorListener { _, what, extra ->
                Log.e(TAG, "Playback failed ($what, $extra): $url")
                stopSelf()
                true
            }
            newPlayer.setDataSource(url)
            // Returns at once; the prepared listener runs later.
            newPlayer.prepareAsync()
        } catch (e: Exception) {
            // No audio to play (empty or unreadable URL): end the service, which tells the screens.
            Log.e(TAG, "Cannot play $url", e)
            stopSelf()
        }
    }

    private fun prepared(player: MediaPlayer) {
        // A callback from a player that has since been replaced is ignored.
        if (player !== mediaPlayer) {
            return
        }
        prepared = true
        if (startWhenPrepared) {
            startPlayback(player)
        } else {
            // A pause arrived during preparation, so the service only reports the duration that is
            // now known.
            sendStatus()
        }
    }

    private fun startPlayback(player: MediaPlayer) {
        player.start()
        // Records the position where playback starts. With no episode loaded, the method returns
        // here, so neither the notification nor the ticks are updated.
        record(episode ?: return, player.currentPosition.toLong())
        showNotification(episode)
        // Removing the pending tick first stops a second chain of ticks from starting when
        // playback resumes.
        handler.removeCallbacks(progressTick)
        progressTick.run()
    }

    private fun pause() {
        startWhenPrepared = false
        val player = mediaPlayer ?: return
        if (prepared && player.isPlaying) {
            player.pause()
        }
        handler.removeCallbacks(progressTick)
        showNotification(episode)
        sendStatus()
    }

    private fun seekTo(position: Int) {
        val player = mediaPlayer ?: return
        // A seek that arrives before preparation is dropped, not queued.
        if (!prepared) {
            return
        }
        // The position is reported once the player has moved there (seeking is asynchronous).
        player.setOnSeekCompleteListener { sendStatus() }
        // Clamped to 0..duration. With a duration of 120000, a request for 150000 seeks to 120000
        // and a request for -10 seeks to 0; an unknown duration of -1 becomes 0.
        player.seekTo(position.coerceIn(0, player.duration.coerceAtLeast(0)))
    }

    /**
     * Runs when the episode ends: the ticks stop, the notification switches to Play, and a last
     * status reports isPlaying as false. The player stays loaded, so Play starts it again without
     * reloading.
     */
    private fun finished() {
        handler.removeCallbacks(progressTick)
        showNotification(episode)
        sendStatus()
    }

    /** A command that found nothing loaded (e.g. PAUSE after the service was gone) ends the service. */
    private fun stopIfIdle() {
        if (mediaPlayer == null) {
            stopSelf()
        }
    }

    private fun isPlaying(): Boolean = prepared && mediaPlayer?.isPlaying == true

    private fun sendStatus() {
        // Nothing is broadcast before an episode is loaded; position and duration read 0 while the
        // player is still preparing.
        val current = episode ?: return
        val player = mediaPlayer
        sendBroadcast(
            Intent(MUSIC_STATUS_UPDATE).setPackage(packageName)
                .putExtra("isPlaying", isPlaying())
                .putExtra("currentPosition", if (prepared && player != null) player.currentPosition else 0)
                .putExtra("duration", if (prepared && player != null) player.duration else 0)
                .putExtra(DATA, current)
                .putExtra(ARTICLE, article ?: ArticleDetailsModel())
        )
    }

    /**
     * The DAO is obtained on the calling thread; only the insert runs on the IO scope.
     */
    private fun record(played: PodcastEpisode, position: Long) {
        val dao = AppDatabase.getInstance(applicationContext).recentDAO()
        history.launch {
            dao.insertEntity(
                RecentlyPlayedEntity(
                    played.id,
                    played.title,
                    played.description,
                    played.pubDate,
                    played.author,
                    played.duration,
                    played.audioUrl,
                    played.downloadUrl,
                    played.link,
                    position
                )
            )
        }
    }

    /**
     * Each call posts under the same NOTIFICATION_ID through startForeground. This both meets the
     * startForegroundService requirement and replaces the notification already shown.
     */
    private fun showNotification(shown: PodcastEpisode?) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Podcast", NotificationManager.IMPORTANCE_LOW)
            )
        }
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(if (isPlaying()) android.R.drawable.ic_media_play else android.R.drawable.ic_media_pause)
            .setContentTitle(shown?.title ?: "Podcast")
            .setContentText(shown?.author ?: "")
            .setOnlyAlertOnce(true)
            .setOngoing(isPlaying())
        // Without an episode, the notification has no tap action and no button.
        if (shown != null) {
            // FLAG_UPDATE_CURRENT lets the fixed request codes 0 and 1 replace earlier extras, so
            // both intents carry the current episode.
            val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            val articleShown = article ?: ArticleDetailsModel()
            builder.setContentIntent(
                PendingIntent.getActivity(
                    this, 0,
                    Intent(this, PodcastPlayerActivity::class.java)
                        .putExtra(DATA, shown).putExtra(ARTICLE, articleShown),
                    flags
                )
            )
            // The button sends PAUSE while playing and PLAY otherwise. The PLAY intent carries the
            // same URL and episode, so play() resumes rather than reloads.
            val playing = isPlaying()
            builder.addAction(
                if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play,
                if (playing) "Pause" else "Play",
                PendingIntent.getService(
                    this, 1,
                    Intent(this, PodcastService::class.java)
                        .setAction(if (playing) ACTION_PAUSE else ACTION_PLAY)
                        .putExtra(DATA, shown).putExtra(ARTICLE, articleShown)
                        .putExtra(URL, audioUrl ?: shown.audioUrl),
                    flags
                )
            )
        }
        val notification = builder.build()
        // The three-argument startForeground with a media-playback type exists from Android 10 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    private fun releasePlayer() {
        handler.removeCallbacks(progressTick)
        mediaPlayer?.release()
        mediaPlayer = null
        prepared = false
        startWhenPrepared = false
    }

    override fun onDestroy() {
        releasePlayer()
        // STOP_FOREGROUND_REMOVE also removes the notification; older versions use the boolean
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
        sendBroadcast(Intent(MUSIC_SERVICE_STOPPED).setPackage(packageName))
        super.onDestroy()
    }

    companion object {
        const val ACTION_PLAY = "PLAY"
        const val ACTION_PAUSE = "PAUSE"
        const val ACTION_SEEK_TO = "SEEK_TO"
        const val DATA = "DATA"
        const val ARTICLE = "ARTICLE"
        const val URL = "URL"
        const val SEEK_POSITION = "SEEK_POSITION"
        const val MUSIC_STATUS_UPDATE = "MUSIC_STATUS_UPDATE"
        const val MUSIC_SERVICE_STOPPED = "MUSIC_SERVICE_STOPPED"
        private const val CHANNEL_ID = "podcast_playback"
        private const val NOTIFICATION_ID = 4107
        /**
         * Interval between status broadcasts while playing.
         */
        private const val TICK_MS = 1000L
        private const val TAG = "PodcastService"
    }
}

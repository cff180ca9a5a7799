/*
 * Keeps a full-screen player in step with PodcastService. onCreate reads the episode and its
 * article from the intent, fills the views and wires the controls. Each control only sends an
 * intent to the service, and the only state it changes itself is currentPosition. The screen's
 * state comes back through the two receivers, which are registered in onResume and removed in
 * onPause, so the screen follows the service only while it is in the foreground. A status
 * broadcast for a different episode id replaces podcastEpisode and articleDetailsModel and redraws
 * the details before the progress and play state are updated.
 */
package com.pelbevan.thehindu.android.app.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.fragments.PodcastEpisode
import com.pelbevan.thehindu.android.app.models.podcast.ArticleDetailsModel
import com.pelbevan.thehindu.android.app.utils.PodcastService

/**
 * The full player for the episode in the intent (extras DATA: PodcastEpisode, ARTICLE:
 * ArticleDetailsModel): title, author, date, description and picture, a seek bar with position and
 * length, play/pause and 10-second rewind/forward. Its state follows PodcastService's broadcasts;
 * when the service reports another episode, the screen switches to it.
 */
class PodcastPlayerActivity : BaseActivity() {

    private lateinit var podcastEpisode: PodcastEpisode
    private lateinit var articleDetailsModel: ArticleDetailsModel
    /**
     * Mirrors the service's last reported state; it decides both the action the play/pause button
     * sends and the icon it shows.
     */
    private var isMediaPlaying = false
    /**
     * In milliseconds; the 10-second skips are added to it, and it is updated by every status
     * broadcast and every seek.
     */
    private var currentPosition = 0
    /**
     * True while the thumb is being dragged, so incoming progress does not pull the thumb back
     * under the finger.
     */
    private var userSeeking = false

    private lateinit var title: TextView
    private lateinit var author: TextView
    private lateinit var date: TextView
    private lateinit var description: TextView
    private lateinit var image: ImageView
    private lateinit var seekBar: SeekBar
    private lateinit var positionText: TextView
    private lateinit var durationText: TextView
    private lateinit var playPause: ImageButton

    private val podcastStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A broadcast without an episode is ignored entirely, play state included.
            val episode = intent?.getSerializableExtra(PodcastService.DATA) as? PodcastEpisode ?: return
            if (episode.id != podcastEpisode.id) {
                podcastEpisode = episode
                articleDetailsModel = intent.getSerializableExtra(PodcastService.ARTICLE) as? ArticleDetailsModel
                    ?: ArticleDetailsModel()
                showEpisode()
            }
            // Play state and position are taken from every broadcast; a missing duration reads as
            // 0, and showProgress then shows the episode's own duration text.
            isMediaPlaying = intent.getBooleanExtra("isPlaying", false)
            currentPosition = intent.getIntExtra("currentPosition", 0)
            showProgress(currentPosition, intent.getIntExtra("duration", 0))
            showPlayState()
        }
    }

    private val serviceStoppedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            isMediaPlaying = false
            currentPosition = 0
            // Keeps the current max, so the bar returns to its start without losing the known
            // length.
            showProgress(0, seekBar.max)
            showPlayState()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val episode = intent.getSerializableExtra(PodcastService.DATA) as? PodcastEpisode
        if (episode == null) {
            finish()
            return
        }
        podcastEpisode = episode
        articleDetailsModel = intent.getSerializableExtra(PodcastService.ARTICLE) as? ArticleDetailsModel
            ?: ArticleDetailsModel()
        setContentView(R.layout.activity_podcast_player)

        title = findViewById(R.id.playerTitle)
        author = findViewById(R.id.playerAuthor)
        date = findViewById(R.id.playerDate)
        description = findViewById(R.id.playerDescription)
        image = findViewById(R.id.playerImage)
        seekBar = findViewById(R.id.playerSeekBar)
        positionText = findViewById(R.id.playerPosition)
        durationText = findViewById(R.id.playerDuration)
        playPause = findViewById(R.id.playerPlayPause)

        showEpisode()
        // The length is zero until the first broadcast arrives, so the length label shows the
        // episode's duration string.
        showProgress(0, 0)
        showPlayState()

        playPause.setOnClickListener {
            // The button sends pause or play according to the last reported state, together with
            // the audio URL, and starts the service as a foreground service.
            val serviceIntent = serviceIntent(if (isMediaPlaying) PodcastService.ACTION_PAUSE else PodcastService.ACTION_PLAY)
                .putExtra(PodcastService.URL, podcastEpisode.audioUrl)
            startForegroundService(serviceIntent)
        }
        // Skips start from the last known position: at 4000 ms, rewind asks for -6000, which
        // seekTo turns into 0.
        findViewById<View>(R.id.playerRewind).setOnClickListener { seekTo(currentPosition - SKIP_MS) }
        findViewById<View>(R.id.playerForward).setOnClickListener { seekTo(currentPosition + SKIP_MS) }
        findViewById<View>(R.id.playerClose).setOnClickListener { finish() }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only the label follows the drag; while userSeeking is set, showProgress leaves
                // both the label and the bar alone.
                if (fromUser) positionText.text = time(progress)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                userSeeking = true
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                userSeeking = false
                // The seek is sent once, on release; the progress is in milliseconds because max
                // is the duration.
                seekTo(bar.progress)
            }
        })
    }

    /**
     * Every command carries the current episode and article along with its action.
     */
    private fun serviceIntent(action: String): Intent =
        Intent(this, PodcastService::class.java).setAction(action)
            .putExtra(PodcastService.DATA, podcastEpisode)
            .putExtra(PodcastService.ARTICLE, articleDetailsModel)

    private fun seekTo(position: Int) {
        // Only negative positions are clamped; a forward skip past the end is sent as it is.
        currentPosition = position.coerceAtLeast(0)
        startService(serviceIntent(PodcastService.ACTION_SEEK_TO).putExtra(PodcastService.SEEK_POSITION, currentPosition))
    }

    private fun showEpisode() {
        title.text = podcastEpisode.title
        author.text = podcastEpisode.author
        date.text = podcastEpisode.pubDate
        description.text = podcastEpisode.description
        // The first picture with a non-empty URL is loaded with Glide; without one, the bundled
        // cover is shown.
        val picture = articleDetailsModel.image.firstOrNull { !it.url.isNullOrEmpty() }?.url
        if (picture != null) {
            Glide.with(this).load(picture).into(image)
        } else {
            image.setImageResource(R.drawable.podcast_cover)
        }
    }

    private fun showProgress(position: Int, duration: Int) {
        // A negative duration leaves max at 0.
        seekBar.max = duration.coerceAtLeast(0)
        if (!userSeeking) {
            seekBar.progress = position
            positionText.text = time(position)
        }
        // Example: a duration of 125000 shows 02:05, and a duration of 0 shows
        // podcastEpisode.duration as it is.
        durationText.text = if (duration > 0) time(duration) else podcastEpisode.duration
    }

    private fun showPlayState() {
        playPause.setImageResource(
            if (isMediaPlaying) com.valtalia.lib.enews.R.drawable.ic_pause else com.valtalia.lib.enews.R.drawable.ic_play
        )
        playPause.contentDescription = getString(if (isMediaPlaying) R.string.podcast_pause else R.string.podcast_play)
    }

    /**
     * Whole seconds, rounded down: 61500 ms shows 01:01, and negative values show 00:00.
     */
    private fun time(ms: Int): String = DateUtils.formatElapsedTime(ms.coerceAtLeast(0) / 1000L)

    override fun onResume() {
        super.onResume()
        register(podcastStatusReceiver, PodcastService.MUSIC_STATUS_UPDATE)
        register(serviceStoppedReceiver, PodcastService.MUSIC_SERVICE_STOPPED)
    }

    private fun register(receiver: BroadcastReceiver, action: String) {
        // From Android 13 the receiver is registered as not exported, so other apps cannot reach
        // it; earlier versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, IntentFilter(action))
        }
    }

    override fun onPause() {
        // Undoes both registrations made in onResume, so each receiver is registered at most once
        // at a time.
        unregisterReceiver(podcastStatusReceiver)
        unregisterReceiver(serviceStoppedReceiver)
        super.onPause()
    }

    companion object {
        /**
         * Ten seconds in milliseconds, the same unit as currentPosition.
         */
        private const val SKIP_MS = 10000
    }
}

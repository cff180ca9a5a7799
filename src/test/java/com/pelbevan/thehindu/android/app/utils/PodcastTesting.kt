package com.pelbevan.thehindu.android.app.utils

import android.content.Intent
import android.os.Looper
import com.pelbevan.thehindu.android.app.fragments.PodcastEpisode
import com.pelbevan.thehindu.android.app.models.podcast.ArticleDetailsModel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** What the podcast tests share: episodes, the shadowed player's media, the service run by hand, waiting. */
object PodcastTesting {
    private val app get() = RuntimeEnvironment.getApplication()
    private var startId = 0

    fun episode(id: String, title: String) = PodcastEpisode(
        id, title, "About $title", "2024-05-17T06:00:00Z", "News Desk", "00:01:00",
        "http://127.0.0.1:9/podcast/audio/$id.wav", "http://127.0.0.1:9/podcast/audio/$id.wav",
        "https://news.example/podcast/$id.ece"
    )

    /** Robolectric's MediaPlayer plays only sources it was told about: [url] lasts [durationMs]. */
    fun audio(url: String, durationMs: Int = 60_000) =
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(durationMs, 0))

    fun playIntent(episode: PodcastEpisode): Intent = Intent(app, PodcastService::class.java).setAction("PLAY")
        .putExtra("DATA", episode).putExtra("ARTICLE", ArticleDetailsModel(title = episode.title))
        .putExtra("URL", episode.audioUrl)

    /** Runs PodcastService with [intent] as the system would after startService/startForegroundService. */
    fun start(intent: Intent): ServiceController<PodcastService> {
        intent.getStringExtra("URL")?.let { audio(it) }
        val service = Robolectric.buildService(PodcastService::class.java, intent).create().startCommand(0, ++startId)
        settle()
        return service
    }

    fun deliver(service: ServiceController<PodcastService>, intent: Intent) {
        intent.getStringExtra("URL")?.let { audio(it) }
        service.withIntent(intent).startCommand(0, ++startId)
        settle()
    }

    /** The service intent a screen started last. */
    fun startedService(): Intent = shadowOf(app).nextStartedService

    fun lastStatus(): Intent = shadowOf(app).broadcastIntents.last { it.action == "MUSIC_STATUS_UPDATE" }

    fun settle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lets background work (network, Room) finish: runs the main looper until [done] or 10 s pass. */
    fun settleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        settle()
    }
}

package com.pelbevan.thehindu.android.app.activities

import android.content.Intent
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.models.podcast.ArticleDetailsModel
import com.pelbevan.thehindu.android.app.utils.PodcastTesting
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the podcast service on an episode and opens PodcastPlayerActivity with the DATA and
 * ARTICLE extras. It then checks that the title, author, seek bar length and a Pause button
 * reflect the playing episode. Clicking the button asks the service to pause, and the button must
 * read Play once the service has handled that request.
 */
@RunWith(RobolectricTestRunner::class)
class PodcastPlayerActivityTest {

    @Test
    fun playerShowsThePlayingEpisodeAndItsButtonPauses() {
        val episode = PodcastTesting.episode("51", "Evening edition")
        val service = PodcastTesting.start(PodcastTesting.playIntent(episode))
        // As the home banner opens it.
        val player = Robolectric.buildActivity(
            PodcastPlayerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PodcastPlayerActivity::class.java)
                .putExtra("DATA", episode).putExtra("ARTICLE", ArticleDetailsModel(title = episode.title))
        ).setup().get()
        PodcastTesting.settle(1_000) // the service's next progress report

        assertEquals("Evening edition", player.findViewById<TextView>(R.id.playerTitle).text.toString())
        assertEquals("News Desk", player.findViewById<TextView>(R.id.playerAuthor).text.toString())
        assertEquals(60_000, player.findViewById<SeekBar>(R.id.playerSeekBar).max)
        val playPause = player.findViewById<ImageButton>(R.id.playerPlayPause)
        // While the episode plays the button offers Pause, which is read from its content
        // description.
        assertEquals("Pause", playPause.contentDescription)

        playPause.performClick()
        val pause = PodcastTesting.startedService()
        assertEquals("PAUSE", pause.action)
        // The click only starts the service with PAUSE; the label is checked after that intent has
        // been handed to the running service.
        PodcastTesting.deliver(service, pause)
        assertEquals("Play", playPause.contentDescription)
    }
}

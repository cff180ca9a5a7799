/*
 * Tests PodcastService through the home screen's player banner and through a play intent whose
 * audio fails to load. Banner buttons only queue service intents under Robolectric. Each intent is
 * taken with startedService and handed to the running service with deliver, and the resulting
 * state is read back from lastStatus. The second test makes ShadowMediaPlayer throw for the
 * episode's data source and checks that the service stops itself.
 */
package com.pelbevan.thehindu.android.app.utils

import android.view.View
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.activities.HomePageActivity
import com.pelbevan.thehindu.android.app.utils.PodcastTesting.deliver
import com.pelbevan.thehindu.android.app.utils.PodcastTesting.lastStatus
import com.pelbevan.thehindu.android.app.utils.PodcastTesting.startedService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class PodcastServiceTest {

    @Test
    fun pauseAndSeekFromTheHomeBannerReachTheService() {
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        val service = PodcastTesting.start(PodcastTesting.playIntent(PodcastTesting.episode("41", "Morning brief")))
        assertTrue(lastStatus().getBooleanExtra("isPlaying", false))

        home.findViewById<View>(R.id.btnPlayPause).performClick()
        val pause = startedService()
        assertEquals("PAUSE", pause.action)
        deliver(service, pause)
        val paused = lastStatus()
        assertFalse(paused.getBooleanExtra("isPlaying", true))

        home.findViewById<View>(R.id.btnForward).performClick()
        val seek = startedService()
        assertEquals("SEEK_TO", seek.action)
        deliver(service, seek)
        // Forward adds 10,000 ms to the paused position: from a paused position of 0, the next
        // status reports 10000.
        assertEquals(paused.getIntExtra("currentPosition", -1) + 10_000, lastStatus().getIntExtra("currentPosition", -1))

        // Rewinding past the start stops at the start.
        repeat(2) {
            home.findViewById<View>(R.id.btnRewind).performClick()
            deliver(service, startedService())
        }
        assertEquals(0, lastStatus().getIntExtra("currentPosition", -1))
    }

    @Test
    fun anEpisodeWhoseAudioCannotBeReadEndsTheService() {
        val episode = PodcastTesting.episode("42", "Unreadable")
        ShadowMediaPlayer.addException(DataSource.toDataSource(episode.audioUrl), IOException("unreadable"))

        val service = Robolectric.buildService(PodcastService::class.java, PodcastTesting.playIntent(episode))
            .create().startCommand(0, 1)

        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }
}

package com.pelbevan.thehindu.android.app.activities

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.AppDatabase
import com.pelbevan.thehindu.android.app.fragments.PodcastEpisode
import com.pelbevan.thehindu.android.app.utils.PodcastTesting
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Plays two episodes through the podcast service, then opens PodcastHistory and checks the list.
 * The episode played last must come first and only the playing row may be selected. Tapping that
 * row must send PAUSE, and tapping the other must send PLAY carrying that episode. The database is
 * emptied first so only these two plays are counted.
 */
@RunWith(RobolectricTestRunner::class)
class PodcastHistoryTest {

    @Test
    fun historyListsWhatWasPlayedNewestFirstWithThePlayingOneMarked() {
        val database = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
        thread { database.clearAllTables() }.join() // Room keeps the main thread out
        // Counts the recently played rows; runBlocking waits for the DAO's suspending call.
        fun played() = runBlocking { database.recentDAO().getRecentlyPlayed().size }
        val first = PodcastTesting.episode("61", "First played")
        val second = PodcastTesting.episode("62", "Played next")
        val service = PodcastTesting.start(PodcastTesting.playIntent(first))
        // Waits until each play is recorded before the next one is sent, so the two rows get a
        // fixed order.
        PodcastTesting.settleUntil { played() == 1 }
        PodcastTesting.deliver(service, PodcastTesting.playIntent(second))
        PodcastTesting.settleUntil { played() == 2 }

        val history = Robolectric.buildActivity(PodcastHistory::class.java).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.historyRecycler)
        // The list fills asynchronously, so both rows must be bound before they are read.
        PodcastTesting.settleUntil { list.childCount == 2 }
        PodcastTesting.settle(1_000) // the service's next progress report marks the playing row

        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Played next", "First played"), rows.map { it.findViewById<TextView>(R.id.podcastTitle).text.toString() })
        assertTrue(rows[0].isSelected)
        assertFalse(rows[1].isSelected)

        rows[0].performClick()
        assertEquals("PAUSE", PodcastTesting.startedService().action)
        rows[1].performClick() // another episode while one plays: that one is started
        val started = PodcastTesting.startedService()
        assertEquals("PLAY", started.action)
        // The PLAY intent carries the tapped episode as a serializable DATA extra.
        assertEquals("First played", (started.getSerializableExtra("DATA") as PodcastEpisode).title)
    }
}

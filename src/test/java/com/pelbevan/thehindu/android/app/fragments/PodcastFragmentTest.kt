/*
 * Covers the Podcast tab and the start of playback against a local ContentServer, whose address
 * reaches the app through the epaper.server system property. start turns the podcast tab on in the
 * stored preferences before any test builds HomePageActivity. stop clears the property and stops
 * the server. Tests reach the tab through the bottom navigation or a view intent, wait with
 * PodcastTesting.settleUntil until the list has children, and read the titles straight from the
 * laid-out child views.
 */
package com.pelbevan.thehindu.android.app.fragments

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.activities.HomePageActivity
import com.pelbevan.thehindu.android.app.utils.PodcastService
import com.pelbevan.thehindu.android.app.utils.PodcastTesting
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PodcastFragmentTest {
    private val server = ContentServer()

    @Before
    fun start() {
        // The value returned by server.start(0) is what the app reads through this property; it is
        // set before any activity is built.
        System.setProperty("epaper.server", server.start(0))
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).showPodcast = true
    }

    @After
    fun stop() {
        System.clearProperty("epaper.server")
        server.stop()
    }

    private fun openPodcastTab(home: HomePageActivity): RecyclerView {
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_podcast
        // childCount counts laid-out rows, not adapter items, so the wait ends once at least one
        // episode view exists; ?: 0 covers the recycler not existing yet.
        PodcastTesting.settleUntil { (home.findViewById<RecyclerView>(R.id.podcastRecycler)?.childCount ?: 0) > 0 }
        return home.findViewById(R.id.podcastRecycler)
    }

    private fun titles(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.podcastTitle).text.toString() }

    @Test
    fun podcastTabListsTheFeedsEpisodes() {
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()

        val list = openPodcastTab(home)

        // The feed's text-only article has no audio and is no episode.
        assertEquals(listOf("The week in review", "Monsoon and the markets", "A city of lakes"), titles(list))
    }

    @Test
    fun podcastLinkOpensThePodcastTab() {
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).selectedEdition = "th_chennai" // as home has it
        val home = Robolectric.buildActivity(
            HomePageActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://epaper.example/app/podcast"))
        ).setup().get()

        // The home tab's access check answers after the link has replaced that tab.
        PodcastTesting.settleUntil { (home.findViewById<RecyclerView>(R.id.podcastRecycler)?.childCount ?: 0) > 0 }

        assertEquals(R.id.action_podcast, home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
        assertEquals(3, home.findViewById<RecyclerView>(R.id.podcastRecycler).childCount)
    }

    @Test
    fun tappingAnEpisodePlaysItAndTheHomeBannerShowsIt() {
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        val list = openPodcastTab(home)

        // Child 1 is the second episode, whose audio URL is checked below.
        list.getChildAt(1).performClick()
        val play = PodcastTesting.startedService()
        assertEquals(PodcastService::class.java.name, play.component?.className)
        assertEquals("PLAY", play.action)
        assertEquals(server.baseUrl() + "/podcast/audio/3002.wav", play.getStringExtra("URL"))
        // Robolectric only records a started service intent; handing it to PodcastTesting.start
        // runs the service, so the banner can then show the episode.
        PodcastTesting.start(play)

        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.music_banner).visibility)
        assertEquals("Monsoon and the markets", home.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertTrue(list.getChildAt(1).isSelected)
    }
}

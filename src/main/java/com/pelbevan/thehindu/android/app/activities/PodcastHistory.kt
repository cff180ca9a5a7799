/*
 * Shows recently played podcast episodes from the local database as a list, and lets a tap play or
 * pause one through PodcastService. onCreate sets up the toolbar and adapter, then loads the rows
 * in lifecycleScope, turns each into a PodcastEpisode and gives the list to the adapter. While the
 * screen is resumed, two broadcast receivers track the service's play state in isMediaPlaying and
 * playingEpisodeId and tell the adapter which row to mark. onItemClick reads that shared state to
 * choose its action, so the state is only as current as the last broadcast received.
 */
package com.pelbevan.thehindu.android.app.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.AppDatabase
import com.pelbevan.thehindu.android.app.adapters.PodcastHistoryAdapter
import com.pelbevan.thehindu.android.app.fragments.PodcastEpisode
import com.pelbevan.thehindu.android.app.listeners.IHistoryItemClick
import com.pelbevan.thehindu.android.app.models.podcast.ArticleDetailsModel
import com.pelbevan.thehindu.android.app.utils.PodcastService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PodcastHistory : BaseActivity(), IHistoryItemClick {

    /**
     * Holds the episodes built from the database rows; it is cleared before refilling so it
     * mirrors the latest query result.
     */
    val podcastHistoryList: MutableList<PodcastEpisode> = ArrayList()
    private var isMediaPlaying: Boolean = false
    private var playingEpisodeId: String? = null
    private lateinit var recyclerView: RecyclerView
    lateinit var podcastHistoryAdapter: PodcastHistoryAdapter
    private lateinit var toolbar: Toolbar

    private val podcastStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing intent or missing "isPlaying" extra both count as not playing.
            isMediaPlaying = intent?.getBooleanExtra("isPlaying", false) ?: false
            if (isMediaPlaying) {
                val currentItem = intent?.getSerializableExtra("DATA") as PodcastEpisode
                playingEpisodeId = currentItem.id
                // Passing the episode id marks that row as playing; passing an empty string clears
                // the mark.
                podcastHistoryAdapter.updatePlayingItem(currentItem.id)
            } else {
                podcastHistoryAdapter.updatePlayingItem("")
            }

        }
    }

    private val serviceStoppedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // playingEpisodeId is left as it is, but onItemClick checks isMediaPlaying first, so a
            // stale id alone cannot make a tap send PAUSE.
            if (intent?.action == "MUSIC_SERVICE_STOPPED") {
                podcastHistoryAdapter.updatePlayingItem("")
                isMediaPlaying = false
            }
        }
    }

    override fun onItemClick(index: Int, podcastEpisode: PodcastEpisode, articleDetailsModel: ArticleDetailsModel) {
        // The service gets the episode, its article details, the audio URL and a PLAY or PAUSE
        // action in a single intent.
        val serviceIntent = Intent(this, PodcastService::class.java)
        serviceIntent.putExtra("DATA", podcastEpisode)
            .putExtra("ARTICLE", articleDetailsModel)

        // The action follows the last broadcast state and the playing row, so only tapping the
        // episode that is playing sends PAUSE.
        if (isMediaPlaying && podcastEpisode.id == playingEpisodeId) {
            serviceIntent.action = "PAUSE"
        } else {
            serviceIntent.action = "PLAY"
        }

        serviceIntent.putExtra("URL", podcastEpisode.audioUrl)
        startForegroundService(serviceIntent)

    }

    override fun onResume() {
        super.onResume()
        // Receivers are registered here and unregistered in onPause, so play-state broadcasts only
        // update the list while this screen is in the foreground.
        val filter = IntentFilter("MUSIC_STATUS_UPDATE")

        // From Android 13 a receiver for app broadcasts must state whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from reaching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                podcastStatusReceiver,
                filter, Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(podcastStatusReceiver, filter)
        }

        val serviceStopFilter = IntentFilter("MUSIC_SERVICE_STOPPED")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                serviceStoppedReceiver,
                serviceStopFilter, Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(
                serviceStoppedReceiver,
                serviceStopFilter
            )
        }

    }

    override fun onPause() {
        try {
            // unregisterReceiver throws for a receiver that is not registered; the catch lets
            // super.onPause still run.
            unregisterReceiver(podcastStatusReceiver)
            unregisterReceiver(serviceStoppedReceiver)
        } catch (e: Exception) {
            print(e)
        }
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_podcast_history)

        // The adapter must exist before the coroutine below uses it, so UI setup comes first.
        setUIProperties()
        lifecycleScope.launch {
            val data = AppDatabase.getInstance(this@PodcastHistory).recentDAO().getRecentlyPlayed()
            print(data)

            // With no rows, the list and adapter are left unchanged and the screen stays empty.
            if (data.isNotEmpty()) {
                podcastHistoryList.clear()
                for (item in data) {
                    val itemToAdd = PodcastEpisode(
                        item.id,
                        item.title,
                        item.description,
                        item.pubDate,
                        item.author,
                        item.duration,
                        item.audioUrl,
                        item.downloadUrl,
                        item.link
                    )
                    podcastHistoryList.add(itemToAdd)
                }
                // Adapter updates touch views, so they run on the main thread.
                withContext(Dispatchers.Main) {
                    podcastHistoryAdapter.updateListItem(podcastHistoryList)
                }

            }

        }

    }

    private fun setUIProperties() {
        toolbar = findViewById(R.id.toolbar)

        setSupportActionBar(toolbar)
        // setSupportActionBar has just installed the toolbar, so the action bar is expected to be
        // present here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        podcastHistoryAdapter = PodcastHistoryAdapter(this, this)
        recyclerView = findViewById(R.id.historyRecycler)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.hasFixedSize()
        recyclerView.adapter = podcastHistoryAdapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes this screen instead of opening a parent activity.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}

/*
 * Fetches the podcast feed with AndroidNetworking, parses it with Gson into articles, and keeps
 * those that carry audio, turning each into a PodcastEpisode row for PodcastHistoryAdapter.
 * articles and the adapter's rows are built from the same filtered list in the same order;
 * onItemClick relies on this to find the feed article for a tapped row. A tap only starts
 * PodcastService with play or pause. The highlight changes when the service's broadcasts come back
 * through the two receivers, which are registered between onResume and onPause.
 */
package com.pelbevan.thehindu.android.app.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.adapters.PodcastHistoryAdapter
import com.pelbevan.thehindu.android.app.listeners.IHistoryItemClick
import com.pelbevan.thehindu.android.app.models.podcast.ArticleDetailsModel
import com.pelbevan.thehindu.android.app.utils.PodcastService
import org.json.JSONArray

/**
 * The podcast tab: the episodes of the podcast feed (a JSON array of podcast articles, each
 * carrying its audio in a "content" entry of type "audio"). A tap plays the episode through
 * PodcastService, or pauses it when it is the one playing; the playing row is highlighted.
 */
class PodcastFragment : Fragment(), IHistoryItemClick {

    private lateinit var podcastAdapter: PodcastHistoryAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var message: TextView
    /**
     * The feed articles that have audio, in the same order and at the same indices as the
     * adapter's rows.
     */
    private val articles: MutableList<ArticleDetailsModel> = ArrayList()
    /**
     * The id of the episode the service last reported as playing, or "" when nothing is; it
     * decides whether a tap pauses or plays.
     */
    private var playingId: String = ""

    private val podcastStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val playing = intent?.getBooleanExtra("isPlaying", false) ?: false
            val episode = intent?.getSerializableExtra(PodcastService.DATA) as? PodcastEpisode
            // A paused episode counts as not playing, so its row loses the highlight and the next
            // tap on it sends play.
            playingId = if (playing && episode != null) episode.id else ""
            podcastAdapter.updatePlayingItem(playingId)
        }
    }

    private val serviceStoppedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            playingId = ""
            podcastAdapter.updatePlayingItem("")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_podcast, container, false)
        progressBar = view.findViewById(R.id.podcastProgress)
        message = view.findViewById(R.id.podcastMessage)
        podcastAdapter = PodcastHistoryAdapter(requireContext(), this)
        val recyclerView: RecyclerView = view.findViewById(R.id.podcastRecycler)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = podcastAdapter
        // The message view also works as a retry: tapping the error or empty text loads the feed
        // again.
        message.setOnClickListener { loadFeed() }
        loadFeed()
        return view
    }

    private fun loadFeed() {
        progressBar.visibility = View.VISIBLE
        message.visibility = View.GONE
        AndroidNetworking.get(FEED_URL).build().getAsJSONArray(object : JSONArrayRequestListener {
            override fun onResponse(response: JSONArray) {
                // The response can arrive after the fragment's view is gone; in that case no view
                // is touched.
                if (view == null) return
                progressBar.visibility = View.GONE
                val feed = try {
                    // Gson's JsonSyntaxException is a subclass of JsonParseException, so items
                    // whose fields do not match the model also end here with the error message.
                    Gson().fromJson(response.toString(), Array<ArticleDetailsModel>::class.java).toList()
                } catch (e: JsonParseException) {
                    showMessage(R.string.podcast_feed_error)
                    return
                }
                articles.clear()
                // Both lists come from one filter over the same feed, so row i and articles[i]
                // describe the same episode.
                articles.addAll(feed.filter { episodeOf(it) != null })
                podcastAdapter.updateListItem(articles.mapNotNull { episodeOf(it) }.toMutableList())
                // An empty feed, or one with no audio entries, shows the empty message above an
                // empty list.
                if (articles.isEmpty()) {
                    showMessage(R.string.podcast_feed_empty)
                }
            }

            override fun onError(anError: ANError) {
                if (view == null) return
                progressBar.visibility = View.GONE
                showMessage(R.string.podcast_feed_error)
            }
        })
    }

    private fun showMessage(text: Int) {
        message.setText(text)
        message.visibility = View.VISIBLE
    }

    override fun onItemClick(index: Int, podcastEpisode: PodcastEpisode, articleDetailsModel: ArticleDetailsModel) {
        // The feed's own article (with its images and tags) goes with the episode when there is one.
        val article = articles.getOrNull(index)?.takeIf { episodeOf(it)?.id == podcastEpisode.id } ?: articleDetailsModel
        // Example: a tap on row 2 uses articles[2] when its episode id matches the tapped episode;
        // otherwise the article rebuilt by the adapter is sent.
        val serviceIntent = Intent(requireContext(), PodcastService::class.java)
            .putExtra(PodcastService.DATA, podcastEpisode)
            .putExtra(PodcastService.ARTICLE, article)
            .putExtra(PodcastService.URL, podcastEpisode.audioUrl)
        // Tapping the playing row pauses it; tapping any other row starts that episode.
        serviceIntent.action = if (podcastEpisode.id == playingId) PodcastService.ACTION_PAUSE else PodcastService.ACTION_PLAY
        // ContextCompat calls startForegroundService on Android 8 and later, and startService on
        // earlier versions.
        ContextCompat.startForegroundService(requireContext(), serviceIntent)
    }

    override fun onResume() {
        super.onResume()
        register(podcastStatusReceiver, PodcastService.MUSIC_STATUS_UPDATE)
        register(serviceStoppedReceiver, PodcastService.MUSIC_SERVICE_STOPPED)
    }

    private fun register(receiver: BroadcastReceiver, action: String) {
        // The service's broadcasts name this package; from Android 13 other apps are kept out too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        } else {
            requireContext().registerReceiver(receiver, IntentFilter(action))
        }
    }

    override fun onPause() {
        // Matches the registration in onResume, so each receiver is registered only while the
        // fragment is resumed.
        requireContext().unregisterReceiver(podcastStatusReceiver)
        requireContext().unregisterReceiver(serviceStoppedReceiver)
        super.onPause()
    }

    companion object {
        const val FEED_URL = "https://api.newsapp.example/podcast/feed"

        /** The episode a feed article describes, or null when it carries no audio. */
        fun episodeOf(article: ArticleDetailsModel): PodcastEpisode? {
            // The value of the first content entry of the given type that is non-empty, or null
            // when there is none.
            fun content(type: String) = article.content.firstOrNull { it.type == type && !it.value.isNullOrEmpty() }?.value
            // An article without a usable audio entry gives no episode and is dropped from the
            // list.
            val audio = content("audio") ?: return null
            // Fallbacks: a missing id uses the audio URL, duration falls back to timetoread and
            // then "", and downloadUrl falls back to the audio URL. Author names are joined with
            // ", ", so two named authors read "first, second".
            return PodcastEpisode(
                id = article.id?.toString() ?: audio,
                title = article.title ?: "",
                description = article.leadText ?: "",
                pubDate = article.publishedDate ?: "",
                author = article.author.mapNotNull { it.name }.joinToString(", "),
                duration = content("duration") ?: article.timetoread ?: "",
                audioUrl = audio,
                downloadUrl = content("download") ?: audio,
                link = article.url ?: ""
            )
        }
    }
}

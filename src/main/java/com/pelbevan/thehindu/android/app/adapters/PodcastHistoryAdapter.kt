package com.pelbevan.thehindu.android.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.fragments.PodcastEpisode
import com.pelbevan.thehindu.android.app.listeners.IHistoryItemClick
import com.pelbevan.thehindu.android.app.models.podcast.ArticleDetailsModel
import com.pelbevan.thehindu.android.app.models.podcast.Author
import com.pelbevan.thehindu.android.app.models.podcast.Content

/**
 * Podcast episode rows (the podcast tab and the history): title, date and author, duration, and a
 * play/pause mark. The row whose id was last given to updatePlayingItem is highlighted; a tap
 * hands the episode and an article for it to the listener.
 */
class PodcastHistoryAdapter(
    private val context: Context,
    private val listener: IHistoryItemClick
) : RecyclerView.Adapter<PodcastHistoryAdapter.ViewHolder>() {

    private val items: MutableList<PodcastEpisode> = ArrayList()
    private var playingId: String = ""

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.podcastTitle)
        val meta: TextView = itemView.findViewById(R.id.podcastMeta)
        val duration: TextView = itemView.findViewById(R.id.podcastDuration)
        val state: ImageView = itemView.findViewById(R.id.podcastPlayState)
    }

    /** Replaces the rows (the list is copied: callers pass their own list back in). */
    fun updateListItem(list: MutableList<PodcastEpisode>) {
        val copy = ArrayList(list)
        items.clear()
        items.addAll(copy)
        notifyDataSetChanged()
    }

    /** The id of the episode playing now; "" when none is. */
    fun updatePlayingItem(id: String) {
        if (id != playingId) {
            playingId = id
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_podcast_episode, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val episode = items[position]
        holder.title.text = episode.title
        holder.meta.text = listOf(episode.pubDate, episode.author).filter { it.isNotBlank() }.joinToString(" · ")
        holder.duration.text = episode.duration

        val playing = episode.id == playingId
        holder.itemView.isSelected = playing
        holder.itemView.setBackgroundColor(
            ContextCompat.getColor(context, if (playing) R.color.podcast_row_playing else R.color.podcast_row)
        )
        holder.state.setImageResource(
            if (playing) com.valtalia.lib.enews.R.drawable.ic_pause else com.valtalia.lib.enews.R.drawable.ic_play
        )

        holder.itemView.setOnClickListener {
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) {
                listener.onItemClick(index, items[index], articleFor(items[index]))
            }
        }
    }

    /** The history keeps only the episode, so its article is rebuilt from the episode's fields. */
    private fun articleFor(episode: PodcastEpisode): ArticleDetailsModel {
        val content = arrayListOf(Content(type = "audio", value = episode.audioUrl))
        if (episode.downloadUrl.isNotEmpty() && episode.downloadUrl != episode.audioUrl) {
            content.add(Content(type = "download", value = episode.downloadUrl))
        }
        if (episode.duration.isNotEmpty()) {
            content.add(Content(type = "duration", value = episode.duration))
        }
        return ArticleDetailsModel(
            id = episode.id.toIntOrNull(),
            url = episode.link,
            title = episode.title,
            leadText = episode.description,
            type = "podcast",
            publishedDate = episode.pubDate,
            author = if (episode.author.isBlank()) arrayListOf() else arrayListOf(Author(name = episode.author)),
            content = content
        )
    }
}

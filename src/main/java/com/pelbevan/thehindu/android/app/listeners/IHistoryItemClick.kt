package com.pelbevan.thehindu.android.app.listeners

import com.pelbevan.thehindu.android.app.fragments.PodcastEpisode
import com.pelbevan.thehindu.android.app.models.podcast.ArticleDetailsModel

/** A row of the podcast history was tapped. */
interface IHistoryItemClick {
    fun onItemClick(index: Int, podcastEpisode: PodcastEpisode, articleDetailsModel: ArticleDetailsModel)
}

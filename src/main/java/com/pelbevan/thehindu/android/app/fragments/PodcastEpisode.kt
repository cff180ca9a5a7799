package com.pelbevan.thehindu.android.app.fragments

import java.io.Serializable

/**
 * One podcast episode as the player, the banner and the history pass it around (intent extra
 * "DATA"). The fields match the Room history rows (RecentlyPlayedEntity) one for one.
 */
data class PodcastEpisode(
    val id: String,
    val title: String,
    val description: String,
    val pubDate: String,
    val author: String,
    val duration: String,
    val audioUrl: String,
    val downloadUrl: String,
    val link: String
) : Serializable

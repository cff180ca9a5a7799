/*
 * Room row for a recently played podcast episode, keyed by id, with playback position and play
 * time.
 */
package com.pelbevan.thehindu.android.app.models.room.podcasthistory

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * playedAt takes the clock time when the object is built, and that value orders the recently
 * played list.
 */
@Entity(tableName = "recently_played")
data class RecentlyPlayedEntity(
    @PrimaryKey val id: String,
    val title: String,
    val description: String,
    val pubDate: String,
    val author: String,
    val duration: String,
    val audioUrl: String,
    val downloadUrl: String,
    val link: String,
    val playbackPosition: Long,// Additional fields for history
    val playedAt: Long = System.currentTimeMillis()
)

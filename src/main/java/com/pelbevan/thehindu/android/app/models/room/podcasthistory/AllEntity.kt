/*
 * One podcast episode row in Room's all_entity_table, keyed by id and carrying a saved playback
 * position.
 */
package com.pelbevan.thehindu.android.app.models.room.podcasthistory

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * updatedAt is stamped when the object is constructed, not when Room writes it, so a reused
 * instance keeps its old time.
 */
@Entity(tableName = "all_entity_table")
data class AllEntity(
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
    val updatedAt: Long = System.currentTimeMillis()
)

/*
 * Room access to the recently_played table: upsert one episode, then list them newest first or
 * look one up by id.
 */
package com.pelbevan.thehindu.android.app.models.room.podcasthistory

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RecentlyPlayedDAO {
    /**
     * Replaying an episode overwrites its row, so each id appears once.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEntity(podcast: RecentlyPlayedEntity)

    /**
     * The newest playedAt comes first, for example 2000 before 1000.
     */
    @Query("SELECT * FROM recently_played ORDER BY playedAt DESC") // Ensure table name matches @Entity
    suspend fun getRecentlyPlayed(): List<RecentlyPlayedEntity>

    @Query("SELECT * FROM recently_played WHERE id = :podId")
    suspend fun getItemById(podId: String): List<RecentlyPlayedEntity>
}

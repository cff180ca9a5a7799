/*
 * Room queries over all_entity_table: batch upsert, read all rows, look up one id, and clear the
 * table.
 */
package com.pelbevan.thehindu.android.app.models.room.podcasthistory

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AllEntityDao {
    /**
     * An incoming row whose id already exists replaces the stored row whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEntity(podcast: List<AllEntity>)

    @Query("SELECT * FROM all_entity_table") // Ensure table name matches @Entity
    suspend fun getEntity(): List<AllEntity>

    /**
     * The result is empty when no row matches, and holds at most one row because id is the primary
     * key.
     */
    @Query("SELECT * FROM all_entity_table WHERE id = :podId")
    suspend fun getItemById(podId: String): List<AllEntity>

    /**
     * Deletes every row with no condition.
     */
    @Query("DELETE FROM all_entity_table")
    suspend fun deleteExpiredArticles()
}

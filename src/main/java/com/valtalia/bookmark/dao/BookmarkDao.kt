package com.valtalia.bookmark.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.valtalia.bookmark.data.BookmarkData
import kotlinx.coroutines.flow.Flow

/**
 * Bookmarks newest first. The plain (non-suspend) calls run on the caller's thread; the database
 * allows that on the main thread.
 */
@Dao
interface BookmarkDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBookmark(data: BookmarkData): Long

    @Query("SELECT * FROM bookmark WHERE refId = :refId ORDER BY date DESC")
    fun getBookmarkByRefIdFlow(refId: String): Flow<List<BookmarkData>>

    @Query("SELECT * FROM bookmark WHERE refId = :refId ORDER BY date DESC")
    fun getBookmarkByRefId(refId: String): List<BookmarkData>

    @Query("SELECT * FROM bookmark ORDER BY date DESC")
    fun getAllBookmark(): Flow<List<BookmarkData>>

    @Delete
    fun delete(data: BookmarkData): Int

    @Query("SELECT * FROM bookmark ORDER BY date DESC")
    suspend fun getAllBookmarkInList(): List<BookmarkData>
}

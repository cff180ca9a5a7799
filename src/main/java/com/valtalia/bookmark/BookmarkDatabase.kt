package com.valtalia.bookmark

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

import com.valtalia.bookmark.dao.BookmarkDao
import com.valtalia.bookmark.data.BookmarkData

/**
 * Changing BookmarkData requires raising the version and supplying a migration.
 */
@Database(entities = [BookmarkData::class], version = 1, exportSchema = false)
abstract class BookmarkDatabase : RoomDatabase() {

    internal abstract fun bookmarkDao(): BookmarkDao

    companion object {

        private const val DB_NAME = "com.valtalia.bookmark"

        // For Singleton instantiation, volatile ensures that when the instance is being
        // initialized by one thread, other threads do not start reading a previous value
        @Volatile
        private var INSTANCE: BookmarkDatabase? = null

        /**
         * The second null check inside the lock stops two threads that both saw null from building
         * two databases.
         */
        fun getInstance(context: Context): BookmarkDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        // Create the database, allowing queries on the main thread
        private fun buildDatabase(context: Context): BookmarkDatabase {
            // Uses the application context so the singleton never holds on to an Activity.
            return Room.databaseBuilder(
                context.applicationContext, BookmarkDatabase::class.java,
                DB_NAME
            )
                .addCallback(object : Callback() {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                    }
                })
                .allowMainThreadQueries()
                .build()
        }
    }
}

/*
 * Room database over the RecentlyPlayedEntity and AllEntity tables, exposing one DAO for each.
 * getInstance builds it on first use and returns that same object afterwards.
 */
package com.pelbevan.thehindu.android.app

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.pelbevan.thehindu.android.app.models.room.podcasthistory.AllEntity
import com.pelbevan.thehindu.android.app.models.room.podcasthistory.AllEntityDao
import com.pelbevan.thehindu.android.app.models.room.podcasthistory.RecentlyPlayedEntity
import com.pelbevan.thehindu.android.app.models.room.podcasthistory.RecentlyPlayedDAO

@Database(entities = [RecentlyPlayedEntity::class, AllEntity::class], version = 5, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun recentDAO(): RecentlyPlayedDAO
    abstract fun allDao(): AllEntityDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Double-checked locking: the second null check inside synchronized stops two threads that
         * both saw null from building two databases. The application context is used so that no
         * Activity is held.
         */
        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "my_database"
                ).build().also { INSTANCE = it }
            }
        }
    }
}

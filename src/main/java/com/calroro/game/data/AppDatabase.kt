/*
 * Room database for decks, words, scores and daily state, exposing one DAO per area.
 */
package com.calroro.game.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        DeckEntity::class,
        WordEntity::class,
        ScoreEntity::class,
        DailyStateEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun deckDao(): DeckDao
    abstract fun scoreDao(): ScoreDao
    abstract fun dailyDao(): DailyDao

    companion object {
        /**
         * No migrations are added, so fallbackToDestructiveMigration makes any version change drop
         * and recreate all tables, losing stored decks and scores.
         */
        fun build(context: Context): AppDatabase =
            Room.databaseBuilder(context, AppDatabase::class.java, "tilt.db")
                .fallbackToDestructiveMigration()
                .build()
    }
}

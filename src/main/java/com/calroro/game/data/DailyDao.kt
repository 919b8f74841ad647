/*
 * Room queries for per-day challenge records keyed by epoch day.
 */
package com.calroro.game.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DailyDao {
    /**
     * REPLACE makes a second write for the same epochDay overwrite that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(state: DailyStateEntity)

    @Query("SELECT * FROM daily_state WHERE epochDay = :day LIMIT 1")
    suspend fun forDay(day: Long): DailyStateEntity?

    @Query("SELECT * FROM daily_state ORDER BY epochDay DESC LIMIT :limit")
    fun recent(limit: Int = 60): Flow<List<DailyStateEntity>>

    /**
     * Counts only completed days, and the Flow emits again when the table changes.
     */
    @Query("SELECT COUNT(*) FROM daily_state WHERE completed = 1")
    fun completedCount(): Flow<Int>
}

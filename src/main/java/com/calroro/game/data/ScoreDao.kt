/*
 * Room data access for saved rounds: it inserts rows, exposes the leaderboard and the best Quick
 * score as Flows, and counts Daily rounds for one day.
 */
package com.calroro.game.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ScoreDao {
    @Insert
    suspend fun insert(score: ScoreEntity)

    /**
     * Ties on score put the newest round first.
     */
    @Query("SELECT * FROM scores ORDER BY score DESC, createdAt DESC LIMIT :limit")
    fun topScores(limit: Int = 10): Flow<List<ScoreEntity>>

    /** Best Quick-mode score (0 if none). */
    @Query("SELECT COALESCE(MAX(score), 0) FROM scores WHERE mode = 'QUICK'")
    fun bestQuickScore(): Flow<Int>

    /** Number of Daily rounds recorded for the given epoch-day. */
    @Query("SELECT COUNT(*) FROM scores WHERE mode = 'DAILY' AND epochDay = :day")
    suspend fun dailyDoneCount(day: Long): Int
}

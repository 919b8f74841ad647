/*
 * Gives flows of the top 10 scores, best quick score, last 60 daily states and count of completed
 * dailies, read from two DAOs. Saving a round always inserts a score row, and daily rounds with a
 * day also upsert that day's daily state. A daily counts as done only when both tables agree.
 */
package com.calroro.game.data

import kotlinx.coroutines.flow.Flow

class StatsRepository(
    private val scoreDao: ScoreDao,
    private val dailyDao: DailyDao,
) {
    val topScores: Flow<List<ScoreEntity>> = scoreDao.topScores(10)
    val bestQuick: Flow<Int?> = scoreDao.bestQuickScore()
    val dailyHistory: Flow<List<DailyStateEntity>> = dailyDao.recent(60)
    val dailiesCompleted: Flow<Int> = dailyDao.completedCount()

    suspend fun saveRoundResult(result: RoundResult) {
        // Blank player names are stored as "Player", and deck keys are joined into one
        // comma-separated string.
        val entity = ScoreEntity(
            playerName = result.playerName.ifBlank { "Player" },
            mode = result.mode.name,
            deckKeys = result.deckKeys.joinToString(","),
            score = result.score,
            correct = result.correct,
            passed = result.passed,
            bestStreak = result.bestStreak,
            durationSec = result.durationSec,
            epochDay = result.dailyEpochDay ?: (System.currentTimeMillis() / 86_400_000L),
            createdAt = System.currentTimeMillis(),
        )
        scoreDao.insert(entity)

        if (result.mode == GameMode.DAILY && result.dailyEpochDay != null) {
            dailyDao.upsert(
                DailyStateEntity(
                    epochDay = result.dailyEpochDay,
                    completed = true,
                    score = result.score,
                    gridEmoji = result.dailyGridEmoji.orEmpty(),
                )
            )
        }
    }

    /**
     * Requires a score row for the day and a completed daily state, so a row in only one table
     * returns false.
     */
    suspend fun isDailyDone(day: Long): Boolean =
        scoreDao.dailyDoneCount(day) > 0 && dailyDao.forDay(day)?.completed == true

    /**
     * Deterministic word selection for daily puzzle.
     * Same day → same 10 words. Uses simple LCG seeded by epoch day.
     */
    fun dailyWordSelection(
        allWords: List<String>,
        day: Long,
        count: Int = 10,
    ): List<String> {
        if (allWords.isEmpty()) return emptyList()
        var seed = day * 1_000_003L xor 0x5DEECE66DL
        val picked = mutableListOf<String>()
        // Draw words without replacement, indices driven by the seeded LCG
        val arr = allWords.toMutableList()
        // Capping at the list size means a short list comes back whole, in seeded order; a
        // negative count yields nothing.
        for (i in 0 until minOf(count, allWords.size)) {
            seed = seed * 6364136223846793005L + 1442695040888963407L
            // Shifting without sign keeps the value non-negative, so the remainder is a valid
            // index.
            val idx = ((seed ushr 16) % arr.size).toInt()
            // Removing the picked word prevents repeats.
            picked.add(arr.removeAt(idx))
        }
        return picked
    }
}

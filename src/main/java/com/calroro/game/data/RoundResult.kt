/*
 * Summarises one finished round, with a derived pace and tier.
 */
package com.calroro.game.data

/** A round's summary. */
data class RoundResult(
    val mode: GameMode,
    val playerName: String,
    val deckKeys: List<String>,
    val score: Int,
    val correct: Int,
    val passed: Int,
    val bestStreak: Int,
    val durationSec: Int,
    val dailyGridEmoji: String? = null,
    val dailyEpochDay: Long? = null,
) {
    /**
     * Zero duration gives 0, and 10 correct in 45 seconds gives 600/45 = 13.3, truncated to 13.
     */
    val wordsPerMin: Int get() = if (durationSec <= 0) 0 else (correct * 60f / durationSec).toInt()
    val tier: Tier get() = Tier.forScore(correct)
}

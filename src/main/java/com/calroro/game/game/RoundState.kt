/*
 * Immutable snapshot of one round: phase, the current word and its position, score counters and
 * streaks, passes and time remaining, and an optional flash.
 */
package com.calroro.game.game

data class RoundState(
    val phase: RoundPhase = RoundPhase.READY,
    val currentWord: String = "",
    val wordNumber: Int = 1,
    val wordsPlanned: Int = 0,
    val score: Int = 0,
    val correct: Int = 0,
    val passed: Int = 0,
    val streak: Int = 0,
    val bestStreak: Int = 0,
    val passesLeft: Int = -1,
    val timeLeftMs: Long = 0L,
    val totalTimeMs: Long = 0L,
    val lastActionFlash: Flash? = null
)

/*
 * Settings that RoundEngine.configure reads to set up one round.
 */
package com.calroro.game.game

data class RoundConfig(
    val words: List<String>,
    val durationSec: Int,
    val wordsPerRound: Int,
    val passesAllowed: Int,      // -1 = ilimitados
    val passPenalty: Boolean,
)

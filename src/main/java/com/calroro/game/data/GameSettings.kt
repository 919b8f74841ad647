/*
 * Holds the player's game preferences as one immutable value, with a default for every field.
 */
package com.calroro.game.data

/**
 * GameSettings() yields a complete starting configuration, and changing one option means copy with
 * that field, leaving the original instance unchanged.
 */
data class GameSettings(
    val playerName: String = "",
    val selectedDecks: Set<String> = setOf("movies", "animals", "food"),
    val durationSec: Int = 60,
    val wordsPerRound: Int = 15,
    val passesAllowed: Int = -1,
    val passPenalty: Boolean = true,
    val soundOn: Boolean = true,
    val musicOn: Boolean = true,
    val vibrateOn: Boolean = true,
    val tiltOn: Boolean = true,
    val swipeOn: Boolean = true,
    val sensitivity: Int = 1,
    val darkMode: Boolean = false,
    val spicyUnlocked: Boolean = false
)

package com.calroro.game.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One completed round. */
@Entity(tableName = "scores")
data class ScoreEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val playerName: String,
    val mode: String,
    /** The decks played in the round, stored as a single string. */
    val deckKeys: String,
    val score: Int,
    val correct: Int,
    val passed: Int,
    val bestStreak: Int,
    val durationSec: Int,
    /** Epoch-day of the round. */
    val epochDay: Long,
    val createdAt: Long,
)

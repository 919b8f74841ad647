/*
 * Maps a score to one of five named tiers by ascending minimum.
 */
package com.calroro.game.data

enum class Tier(val min: Int, val label: String, val emoji: String) {
    ROOKIE(0, "Rookie", "🥔"),
    SHARPSHOOTER(10, "Sharpshooter", "🎯"),
    SPEEDSTER(20, "Speedster", "⚡"),
    WORD_WIZARD(30, "Word Wizard", "🧠"),
    TILT_GOD(40, "Tilt God", "👑");

    companion object {
        /**
         * Takes the last tier whose min the score reaches, e.g. 25 gives SPEEDSTER.
         */
        fun forScore(score: Int): Tier = entries.last { score >= it.min }
    }
}

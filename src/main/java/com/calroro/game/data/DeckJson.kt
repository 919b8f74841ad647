/*
 * Describes one word deck as decoded by kotlinx.serialization; emoji, spicy and words fall back to
 * defaults when missing.
 */
package com.calroro.game.data

import kotlinx.serialization.Serializable

@Serializable
data class DeckJson(
    val id: String,
    val name: String,
    val icon: String,
    val color: String,
    val emoji: Boolean = false,
    val spicy: Boolean = false,
    val words: List<String> = emptyList()
)

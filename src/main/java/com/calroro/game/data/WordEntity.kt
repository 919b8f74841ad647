/*
 * Holds one word's text and the id of its deck.
 */
package com.calroro.game.data

data class WordEntity(
    val id: Long = 0,
    val deckId: Long,
    val text: String,
)

package com.calroro.game.data

import androidx.room.Entity
import androidx.room.PrimaryKey

// --- Entidades ---------------------------------------------------------------

/** Um baralho. Pode ser integrado ("builtin") ou criado pelo usuário. */
@Entity(tableName = "decks")
data class DeckEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    /** Identificador estável do baralho. */
    val key: String,
    val name: String,
    val icon: String,
    val colorHex: String,
    val emojiMode: Boolean = false,
    val spicy: Boolean = false,
    /** Marca baralhos criados pelo usuário. */
    val isCustom: Boolean = false,
)

/*
 * Room access to decks and their words: built-in and custom decks are observed as separate flows,
 * and two transactions either create a deck with its words or refill an existing one, so the deck
 * row and its words change together.
 */
package com.calroro.game.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface DeckDao {

    @Query("SELECT * FROM decks WHERE isCustom = 0 ORDER BY id")
    fun observeBuiltinDecks(): Flow<List<DeckEntity>>

    @Query("SELECT * FROM decks WHERE isCustom = 1 ORDER BY id")
    fun observeCustomDecks(): Flow<List<DeckEntity>>

    @Query("SELECT * FROM decks WHERE `key` = :key LIMIT 1")
    suspend fun byKey(key: String): DeckEntity?

    @Query("SELECT COUNT(*) FROM decks")
    suspend fun count(): Int

    /**
     * Under IGNORE, a row that hits a constraint is skipped and its slot in the returned ID list
     * is -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertDecks(decks: List<DeckEntity>): List<Long>

    @Insert
    suspend fun insertWords(words: List<WordEntity>)

    @Query("DELETE FROM words WHERE deckId = :deckId")
    suspend fun clearWords(deckId: Long)

    @Query("SELECT COUNT(*) FROM words WHERE deckId = :deckId")
    suspend fun wordCount(deckId: Long): Int

    /**
     * The isCustom check keeps built-in decks from being deleted by key.
     */
    @Query("DELETE FROM decks WHERE `key` = :key AND isCustom = 1")
    suspend fun deleteCustom(key: String)

    @Query("SELECT w.text FROM words w WHERE w.deckId IN (:deckIds)")
    suspend fun wordsForDecks(deckIds: List<Long>): List<String>

    @Transaction
    suspend fun insertDeckWithWords(deck: DeckEntity, words: List<String>) {
        val id = insertDecks(listOf(deck)).firstOrNull() ?: return
        insertWords(words.filter { it.isNotBlank() }.map { WordEntity(deckId = id, text = it) })
    }

    @Transaction
    suspend fun replaceWords(deckKey: String, words: List<String>) {
        // An unknown key returns without changes; otherwise the old words are deleted before the
        // filtered new ones are inserted.
        val deck = byKey(deckKey) ?: return
        clearWords(deck.id)
        insertWords(words.filter { it.isNotBlank() }.map { WordEntity(deckId = deck.id, text = it) })
    }
}

/*
 * Gives callers deck and word data without blocking the main thread: every suspend method switches
 * to the IO dispatcher before using the DAO, and the two flows come straight from the DAO's
 * observation queries. Built-in decks are loaded from JSON assets and inserted once per key, while
 * custom decks get generated keys and can have their words replaced or be deleted. Decks are
 * addressed by string key, and word lookups first turn keys into numeric ids through byKey.
 */
package com.calroro.game.data

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class DeckRepository(private val dao: DeckDao, private val context: Context) {

    /**
     * SupervisorJob keeps a failed seeding job from cancelling the scope; nothing here cancels the
     * scope, so launched work can outlive the caller.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Returns before seeding finishes, so reads made right afterwards may not see the built-in
     * decks yet.
     */
    fun seedIfEmptyAsync() {
        scope.launch {
            seedMissingFromAssets()
        }
    }

    // Inserts bundled asset decks whose key is not yet stored; unreadable files and failed inserts are skipped.
    suspend fun seedMissingFromAssets(): Unit = withContext(Dispatchers.IO) {
        val json = Json { ignoreUnknownKeys = true }
        val files = listOf("decks.json", "decks_extra.json")
        val decks = mutableListOf<DeckJson>()
        files.forEach { name ->
            runCatching {
                val text = context.assets.open(name).bufferedReader().use { it.readText() }
                json.decodeFromString(ListSerializer(DeckJson.serializer()), text)
            }.onSuccess { decks.addAll(it) }
        }
        for (d in decks) {
            runCatching {
                // The byKey check makes reseeding repeatable: keys already stored are skipped, and
                // so is a repeated id within the assets once its first copy is inserted.
                if (dao.byKey(d.id) == null) {
                    val entity = DeckEntity(
                        key = d.id,
                        name = d.name,
                        icon = d.icon,
                        colorHex = d.color,
                        emojiMode = d.emoji,
                        spicy = d.spicy,
                        isCustom = false
                    )
                    dao.insertDeckWithWords(entity, d.words)
                }
            }
        }
    }

    val builtinDecks: Flow<List<DeckEntity>> = dao.observeBuiltinDecks()

    val customDecks: Flow<List<DeckEntity>> = dao.observeCustomDecks()

    suspend fun wordsForDeckKeys(keys: List<String>): List<String> = withContext(Dispatchers.IO) {
        // Unknown keys are silently dropped; if none resolve, an empty list is returned without
        // querying words.
        val ids = keys.mapNotNull { key ->
            dao.byKey(key)?.id
        }
        if (ids.isEmpty()) return@withContext emptyList()
        dao.wordsForDecks(ids).shuffled()
    }

    suspend fun deckByKey(key: String): DeckEntity? = withContext(Dispatchers.IO) {
        dao.byKey(key)
    }

    suspend fun createCustomDeck(
        name: String,
        icon: String,
        colorHex: String,
        words: List<String>
    ): String = withContext(Dispatchers.IO) {
        // A clash within the same millisecond gets "x" appended until the key is unused, for
        // example custom_<millis> then custom_<millis>x.
        var key = "custom_${System.currentTimeMillis()}"
        while (dao.byKey(key) != null) {
            key += "x"
        }
        val entity = DeckEntity(
            key = key,
            name = name,
            icon = if (icon.isEmpty()) "✏️" else icon,
            colorHex = colorHex,
            isCustom = true
        )
        dao.insertDeckWithWords(entity, words)
        key
    }

    suspend fun replaceCustomWords(key: String, words: List<String>): Unit = withContext(Dispatchers.IO) {
        dao.replaceWords(key, words)
    }

    suspend fun deleteCustomDeck(key: String): Unit = withContext(Dispatchers.IO) {
        dao.deleteCustom(key)
    }

    suspend fun wordCountFor(key: String): Int = withContext(Dispatchers.IO) {
        // A missing deck gives 0 instead of an error.
        val d = dao.byKey(key) ?: return@withContext 0
        dao.wordCount(d.id)
    }
}

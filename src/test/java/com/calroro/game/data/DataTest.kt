package com.calroro.game.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calroro.game.TiltApp
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DataTest {
    private val app = ApplicationProvider.getApplicationContext<TiltApp>()

    @Test
    fun seedingGivesTheShippedDecksOnce() = runBlocking {
        val dao = app.database.deckDao()
        // TiltApp starts seeding when the process starts; wait for it before seeding again.
        while (dao.count() < 4) delay(20)
        app.deckRepository.seedMissingFromAssets()
        val decks = app.deckRepository.builtinDecks.first()
        assertEquals(listOf("movies", "animals", "food", "emoji"), decks.map { it.key })
        assertEquals(listOf(false, false, false, true), decks.map { it.emojiMode })
        assertEquals(listOf(25, 25, 25, 25), decks.map { dao.wordCount(it.id) })
        assertTrue("Sushi" in app.deckRepository.wordsForDeckKeys(listOf("food", "nope")))
    }

    @Test
    fun settingsAreReadBackByANewRepository() = runBlocking {
        app.settingsRepository.update { it.copy(playerName = "Ann", durationSec = 90, selectedDecks = setOf("food"), tiltOn = false) }
        val read = SettingsRepository(app).settings.first()
        assertEquals(GameSettings(playerName = "Ann", durationSec = 90, selectedDecks = setOf("food"), tiltOn = false), read)
    }

    @Test
    fun aDailyIsDoneOnlyWithItsScoreRowAndItsCompletedState() = runBlocking {
        val stats = app.statsRepository
        stats.saveRoundResult(RoundResult(GameMode.QUICK, " ", listOf("movies", "food"), 5, 6, 1, 3, 40))
        stats.saveRoundResult(RoundResult(GameMode.DAILY, "Ann", listOf("daily"), 7, 8, 1, 4, 60, "✅❌", 20_001L))
        assertEquals(listOf("Ann" to 7, "Player" to 5), stats.topScores.first().map { it.playerName to it.score })
        assertEquals("movies,food", stats.topScores.first()[1].deckKeys)
        assertEquals(DailyStateEntity(20_001L, true, 7, "✅❌"), app.database.dailyDao().forDay(20_001L))
        assertTrue(stats.isDailyDone(20_001L))
        assertEquals(1, stats.dailiesCompleted.first())
        // A completed state with no score row, and a score row with no state, are not done.
        app.database.dailyDao().upsert(DailyStateEntity(20_002L, completed = true, score = 3))
        app.database.scoreDao().insert(ScoreEntity(0, "Bo", "DAILY", "", 1, 1, 0, 1, 60, 20_003L, 0L))
        assertFalse(stats.isDailyDone(20_002L))
        assertFalse(stats.isDailyDone(20_003L))
    }

    @Test
    fun dailyWordsDependOnTheDayAlone() {
        val words = (1..50).map { "w$it" }
        val today = app.statsRepository.dailyWordSelection(words, 20_001L)
        assertEquals(today, app.statsRepository.dailyWordSelection(words.toList(), 20_001L))
        assertEquals(10, today.toSet().size)
        assertNotEquals(today, app.statsRepository.dailyWordSelection(words, 20_002L))
    }
}

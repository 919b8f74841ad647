/*
 * Plays one Daily Challenge through the UI: the ten words shown must equal the repository's daily
 * selection for today, and after eight corrects and two passes the day is stored as done, home
 * shows a streak of 1 and the Daily screen offers no start button.
 */
package com.calroro.game.ui

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calroro.game.tiltRule
import com.calroro.game.app
import com.calroro.game.begin
import com.calroro.game.game.RoundPhase
import com.calroro.game.vm
import com.calroro.game.waitForPhase
import com.calroro.game.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.time.LocalDate

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DailyTest {
    @get:Rule val rule = tiltRule()

    @Test
    fun aDailyPlayedToItsEndIsDoneForTheDay() {
        rule.begin()
        val today = LocalDate.now().toEpochDay()
        rule.onNodeWithText("Daily Challenge").performClick()
        rule.waitForText("▶ START DAILY")
        rule.onNodeWithText("▶ START DAILY").performClick()
        rule.onNodeWithText("Skip calibration").performClick()
        rule.waitForPhase(RoundPhase.PLAYING)
        val shown = mutableListOf<String>()
        // Each word is read before its click, since the click moves on to the next word; the first
        // eight get CORRECT and the last two PASS.
        repeat(10) { i ->
            shown += rule.vm.round.state.value.currentWord
            rule.onNodeWithText(if (i < 8) "✔ CORRECT" else "✖ PASS").performClick()
        }
        // The day's words: the same for every player with the same decks.
        val words = runBlocking { rule.app.deckRepository.wordsForDeckKeys(listOf("movies", "animals", "food")) }
        // Sorting first keeps the expected list independent of the order wordsForDeckKeys returns.
        assertEquals(rule.app.statsRepository.dailyWordSelection(words.sorted(), today), shown)

        rule.waitForText("daily challenge complete!")
        rule.onNodeWithText("✅".repeat(8) + "❌".repeat(2)).assertExists()
        // Polls for up to five seconds, because the result text can appear before the day is
        // recorded.
        rule.waitUntil(5_000) { runBlocking { rule.app.statsRepository.isDailyDone(today) } }
        rule.onNodeWithText("🏠 HOME").performScrollTo().performClick()
        rule.waitForText("🔥 1")
        rule.onNodeWithText("Daily Challenge").performClick()
        // 6 equals eight corrects less one per pass, the same sum that gives QuickPlayTest 1 point
        // for two corrects and a pass.
        rule.waitForText("✅ Done for today: 6 points")
        rule.onNodeWithText("▶ START DAILY").assertDoesNotExist()
    }
}

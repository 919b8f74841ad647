/*
 * Changes every Quick Play setup control through the UI, then checks that the resulting settings
 * match the expected values both in memory and when read back through a fresh SettingsRepository.
 * It then starts a round and confirms that the round uses them: duration, word count, passes, deck
 * and no pass penalty.
 */
package com.calroro.game.ui

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calroro.game.tiltRule
import com.calroro.game.app
import com.calroro.game.begin
import com.calroro.game.data.GameSettings
import com.calroro.game.data.SettingsRepository
import com.calroro.game.game.RoundPhase
import com.calroro.game.vm
import com.calroro.game.waitForPhase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SetupTest {
    @get:Rule val rule = tiltRule()

    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun choicesAreStoredAndUsedByTheNextRound() {
        rule.begin()
        tap("Quick Play")
        tap("🎬 Movies")
        // Each deck chip toggles; waiting confirms the removal before the next tap.
        rule.waitUntil { "movies" !in rule.vm.settings.value.selectedDecks }
        tap("🐾 Animals")
        rule.waitUntil { "animals" !in rule.vm.settings.value.selectedDecks }
        // These labels should give the expected duration of 30 s, 10 words, 1 pass and sensitivity
        // 2.
        tap("30s"); tap("10"); tap("1"); tap("Firm")
        rule.onAllNodes(isToggleable())[0].performScrollTo().performClick() // pass penalty
        // Comparing whole settings objects also proves that every other field kept its default.
        val chosen = GameSettings(selectedDecks = setOf("food"), durationSec = 30, wordsPerRound = 10,
            passesAllowed = 1, passPenalty = false, sensitivity = 2)
        rule.waitUntil { rule.vm.settings.value == chosen }
        // A new repository instance reads the stored values, not the in-memory settings.
        assertEquals(chosen, runBlocking { SettingsRepository(rule.app).settings.first() })

        tap("▶ START")
        rule.onNodeWithText("Skip calibration").performClick()
        rule.waitForPhase(RoundPhase.PLAYING)
        val st = rule.vm.round.state.value
        // 30 s becomes 30 000 ms; 10 words are planned and 1 pass is left.
        assertEquals(listOf(30_000L, 10L, 1L), listOf(st.totalTimeMs, st.wordsPlanned.toLong(), st.passesLeft.toLong()))
        assertTrue(st.currentWord in runBlocking { rule.app.deckRepository.wordsForDeckKeys(listOf("food")) })
        rule.onNodeWithText("✖ PASS").performClick()
        // With the penalty off, the pass costs no point but uses the one pass, giving 0 and 0.
        assertEquals(0 to 0, rule.vm.round.state.value.let { it.score to it.passesLeft })
    }
}

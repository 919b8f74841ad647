package com.calroro.game.ui

import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calroro.game.tiltRule
import com.calroro.game.app
import com.calroro.game.begin
import com.calroro.game.game.RoundPhase
import com.calroro.game.waitForPhase
import com.calroro.game.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QuickPlayTest {
    @get:Rule val rule = tiltRule()

    private fun playCorrectCorrectPass() {
        rule.onNodeWithText("Skip calibration").performClick()
        rule.waitForPhase(RoundPhase.PLAYING)
        rule.onNodeWithText("✔ CORRECT").performClick()
        rule.onNodeWithText("✔ CORRECT").performClick()
        rule.onNodeWithText("✖ PASS").performClick()
        rule.waitForText("POINTS")
    }

    @Test
    fun roundThroughTheAppIsSavedAndShared() {
        rule.begin { it.copy(wordsPerRound = 3) }
        rule.onNodeWithText("Quick Play").performClick()
        rule.onNodeWithText("▶ START").performScrollTo().performClick()
        playCorrectCorrectPass()
        rule.onNodeWithText("🥔 Rookie").assertExists()
        rule.waitForText("1")
        rule.onNodeWithText("🏆 NEW BEST SCORE!").assertExists()
        rule.waitUntil(5_000) { runBlocking { rule.app.statsRepository.topScores.first() }.size == 1 }
        assertEquals("QUICK" to 1, runBlocking { rule.app.statsRepository.topScores.first() }.single().let { it.mode to it.score })

        rule.onNodeWithText("📤 SHARE").performScrollTo().performClick()
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("I scored 1 points in TILT! (2 words, 🔥2 streak)\nCan you beat me?", send.getStringExtra(Intent.EXTRA_TEXT))

        // Equalling the best is no new best.
        rule.onNodeWithText("🔄 PLAY AGAIN").performScrollTo().performClick()
        playCorrectCorrectPass()
        rule.waitUntil(5_000) { runBlocking { rule.app.statsRepository.topScores.first() }.size == 2 }
        rule.onNodeWithText("🏆 NEW BEST SCORE!").assertDoesNotExist()
    }
}

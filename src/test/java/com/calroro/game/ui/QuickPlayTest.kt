/*
 * Plays Quick Play rounds through the UI and checks the game's side effects: the stored score, the
 * share intent, the pause and the timer, quitting, and sound and vibration. startRound zeroes
 * wordsPerRound and then applies the test's change, which can restore a word limit.
 * playCorrectCorrectPass answers three times and waits for the result screen. saved reads the
 * current list of stored top scores, and passTime moves the main looper's clock forward so the
 * round timer's delayed work runs.
 */
package com.calroro.game.ui

import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calroro.game.tiltRule
import com.calroro.game.app
import com.calroro.game.begin
import com.calroro.game.data.GameSettings
import com.calroro.game.game.RoundPhase
import com.calroro.game.waitForPhase
import com.calroro.game.vm
import com.calroro.game.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import android.os.Looper
import android.media.ToneGenerator
import android.os.Vibrator
import android.os.VibratorManager
import android.content.Context
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToneGenerator
import java.time.Duration
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QuickPlayTest {
    @get:Rule val rule = tiltRule()

    private fun saved() = runBlocking { rule.app.statsRepository.topScores.first() }

    private fun skipToPlaying() {
        rule.onNodeWithText("Skip calibration").performClick()
        rule.waitForPhase(RoundPhase.PLAYING)
    }

    private fun startRound(change: (GameSettings) -> GameSettings = { it }) {
        // change runs after the zeroing, so a value set in change takes precedence.
        rule.begin { change(it.copy(wordsPerRound = 0)) }
        rule.onNodeWithText("Quick Play").performClick()
        rule.onNodeWithText("▶ START").performScrollTo().performClick()
        skipToPlaying()
    }

    private fun playCorrectCorrectPass() {
        rule.onNodeWithText("✔ CORRECT").performClick()
        rule.onNodeWithText("✔ CORRECT").performClick()
        rule.onNodeWithText("✖ PASS").performClick()
        rule.waitForText("POINTS")
    }

    @Test
    fun roundThroughTheAppIsSavedAndShared() {
        startRound { it.copy(wordsPerRound = 3) }
        playCorrectCorrectPass()
        // Two corrects and a pass give a score of 1, shown with the Rookie tier.
        rule.onNodeWithText("🥔 Rookie").assertExists()
        rule.waitForText("1")
        // A first stored round always counts as a new best.
        rule.onNodeWithText("🏆 NEW BEST SCORE!").assertExists()
        rule.waitUntil(5_000) { saved().size == 1 }
        assertEquals("QUICK" to 1, saved().single().let { it.mode to it.score })

        rule.onNodeWithText("📤 SHARE").performScrollTo().performClick()
        // Robolectric records the started intent instead of launching a chooser, so it can be
        // inspected.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra overload is deprecated on newer APIs.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // "2 words" counts the corrects, and the 🔥2 streak counts the two corrects in a row before
        // the pass.
        assertEquals("I scored 1 points in TILT! (2 words, 🔥2 streak)\nCan you beat me?", send.getStringExtra(Intent.EXTRA_TEXT))

        // Equalling the best is no new best.
        rule.onNodeWithText("🔄 PLAY AGAIN").performScrollTo().performClick()
        skipToPlaying()
        playCorrectCorrectPass()
        // The second round scores 1 again and is saved, but equalling 1 does not set a new best.
        rule.waitUntil(5_000) { saved().size == 2 }
        rule.onNodeWithText("🏆 NEW BEST SCORE!").assertDoesNotExist()
    }

    private fun passTime(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        // Compose then catches up with whatever the timer callbacks changed.
        rule.waitForIdle()
    }

    @Test
    fun pauseHoldsTheClockAndTheTimerEndsTheRound() {
        startRound()
        passTime(10)
        rule.onNodeWithText("⏸ Pause").performClick()
        val left = rule.vm.round.state.value.timeLeftMs
        // Below the 60 000 ms starting value, so the clock was running before the pause.
        assertTrue(left < 60_000L)
        passTime(30)
        rule.onNodeWithText("Paused").assertExists()
        // Thirty seconds in the paused state must leave the remaining time exactly where it was.
        assertEquals(left, rule.vm.round.state.value.timeLeftMs)
        rule.onNodeWithText("▶ RESUME").performClick()
        // 70 seconds is more than can be left, so the timer has to end the round and, unlike
        // quitting, save it.
        passTime(70)
        rule.waitForText("time's up!")
        rule.waitUntil(5_000) { saved().size == 1 }
    }

    @Test
    fun quitGoesBackToSetupAndSavesNothing() {
        startRound()
        val first = rule.vm.round.state.value.currentWord
        // Freezes the animation clock so the frame right after the answer can be inspected.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("✔ CORRECT").performClick()
        rule.mainClock.advanceTimeByFrame()
        // The answered word slides out beside the next one.
        rule.onNodeWithText(first).assertExists()
        rule.mainClock.autoAdvance = true
        rule.onNodeWithText("✖ Quit").performClick()
        rule.waitForText("▶ START")
        rule.onNodeWithText("POINTS").assertDoesNotExist()
        // Quitting ends on the setup screen with no result screen and nothing stored.
        assertEquals(0, saved().size)
    }

    @Test
    fun soundsAndVibrationFollowTheSettings() {
        startRound { it.copy(soundOn = false, vibrateOn = false) }
        val vibrator: Vibrator = (rule.activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
        rule.onNodeWithText("✔ CORRECT").performClick()
        // With both settings off, an answer must play no tone and start no vibration.
        assertEquals(emptyList<Any>(), ShadowToneGenerator.getPlayedTones())
        assertEquals(null, shadowOf(vibrator).pattern)
        rule.vm.updateSettings { it.copy(soundOn = true, vibrateOn = true) }
        // Waits for the new settings to take effect before answering again.
        rule.waitUntil { rule.vm.settings.value.soundOn }
        rule.onNodeWithText("✖ PASS").performClick()
        assertEquals(listOf(ToneGenerator.TONE_PROP_NACK), ShadowToneGenerator.getPlayedTones().map { it.type() })
        // The vibration timings alternate off and on: wait 0, buzz 30 ms, pause 60 ms, buzz 30 ms.
        assertEquals(listOf(0L, 30L, 60L, 30L), shadowOf(vibrator).pattern.toList())
    }
}

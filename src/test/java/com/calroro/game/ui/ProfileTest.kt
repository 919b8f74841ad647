/*
 * Opens the stats screen while it is empty, then saves two round results straight into the
 * repository and expects the screen to update on its own. The best score of 12 should show up in
 * exactly two text nodes, along with the Sharpshooter rank, and Ann's row should be listed above
 * Bob's.
 */
package com.calroro.game.ui

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calroro.game.tiltRule
import com.calroro.game.app
import com.calroro.game.begin
import com.calroro.game.data.GameMode
import com.calroro.game.data.RoundResult
import com.calroro.game.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest {
    @get:Rule val rule = tiltRule()

    @Test
    fun profileShowsTheBestScoreItsTierAndTheRowsBestFirst() {
        rule.begin()
        rule.onNodeWithText("My stats & scores").performScrollTo().performClick()
        rule.waitForText("Play a round to set your first record!")
        // Results are written directly instead of by playing rounds, and runBlocking makes sure
        // both are stored before the screen is checked.
        runBlocking {
            rule.app.statsRepository.saveRoundResult(RoundResult(GameMode.QUICK, "Bob", listOf("food"), 4, 5, 1, 3, 60))
            rule.app.statsRepository.saveRoundResult(RoundResult(GameMode.QUICK, "Ann", listOf("food"), 12, 12, 0, 12, 60))
        }
        // "#2" only appears once the second row is listed.
        rule.waitForText("#2")
        assertEquals(2, rule.onAllNodesWithText("12").fetchSemanticsNodes().size)
        rule.onNodeWithText("🎯 Current rank: Sharpshooter").assertExists()
        // Smaller top values sit higher on screen, so Ann's row must come before Bob's.
        val ann = rule.onNodeWithText("Ann").fetchSemanticsNode().boundsInRoot.top
        val bob = rule.onNodeWithText("Bob").fetchSemanticsNode().boundsInRoot.top
        assertTrue(ann < bob)
        rule.onNodeWithText("Play a round to set your first record!").assertDoesNotExist()
    }
}

/*
 * Checks the Teams Tournament: building the roster, playing one turn per team and the final
 * podium. addTeam types into the single text field and presses Add. playTurn skips calibration,
 * confirms whose turn it is, presses the given answers, waits for the turn's standings and moves
 * on to the next team. The roster has to accept two to four distinct, non-blank names before a
 * tournament can start.
 */
package com.calroro.game.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calroro.game.tiltRule
import com.calroro.game.begin
import com.calroro.game.data.GameMode
import com.calroro.game.game.RoundPhase
import com.calroro.game.vm
import com.calroro.game.waitForPhase
import com.calroro.game.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TeamsTest {
    @get:Rule val rule = tiltRule()

    private fun addTeam(name: String) {
        rule.onNode(hasSetTextAction()).performTextInput(name)
        rule.onNodeWithText("Add").performClick()
    }

    private fun playTurn(team: String, vararg buttons: String) {
        rule.onNodeWithText("Skip calibration").performClick()
        rule.waitForPhase(RoundPhase.PLAYING)
        rule.onNodeWithText("🎯 $team's turn").assertExists()
        buttons.forEach { rule.onNodeWithText(it).performClick() }
        rule.waitForText("team round done!")
        rule.onNodeWithText("🏆 STANDINGS").assertExists()
        rule.onNodeWithText("NEXT TEAM ▶").performScrollTo().performClick()
    }

    @Test
    fun twoTeamsOneRoundEndOnThePodiumByTotal() {
        // Two words per round means the two answers given in each playTurn end that team's turn.
        rule.begin { it.copy(wordsPerRound = 2) }
        rule.onNodeWithText("Teams Tournament").performScrollTo().performClick()
        addTeam("Red")
        addTeam("Blue")
        rule.onNodeWithText("START TOURNAMENT").performScrollTo().performClick()
        // Red scores 0 from a correct and a pass; Blue scores 2 from two corrects.
        playTurn("Red", "✔ CORRECT", "✖ PASS")
        playTurn("Blue", "✔ CORRECT", "✔ CORRECT")
        rule.waitForText("Tournament complete!")
        // The roster keeps the order teams were added in, while the podium places Blue above Red
        // by total score.
        assertEquals(listOf("Red" to 0, "Blue" to 2), rule.vm.teamRoster.value.map { it.name to it.score })
        val blue = rule.onNodeWithText("Blue").fetchSemanticsNode().boundsInRoot.top
        val red = rule.onNodeWithText("Red").fetchSemanticsNode().boundsInRoot.top
        assertTrue(blue < red)
    }

    @Test
    fun theRosterTakesTwoToFourDistinctNames() {
        rule.begin()
        rule.onNodeWithText("Teams Tournament").performScrollTo().performClick()
        addTeam("Red")
        addTeam("  ")
        addTeam("Red")
        // The blank name and the repeated "Red" are both ignored.
        assertEquals(listOf("Red"), rule.vm.teamRoster.value.map { it.name })
        rule.onNodeWithText("START TOURNAMENT").performScrollTo().performClick()
        // With only one team, starting does nothing: no calibration appears and the mode stays
        // QUICK.
        rule.onNodeWithText("Skip calibration").assertDoesNotExist()
        assertEquals(GameMode.QUICK, rule.vm.currentMode.value)
        listOf("B", "C", "D", "E").forEach(::addTeam)
        // "E" would be a fifth team and is not added, so four is the limit.
        assertEquals(listOf("Red", "B", "C", "D"), rule.vm.teamRoster.value.map { it.name })
        rule.runOnIdle { rule.vm.removeSetupTeam("C") }
        // Removing a team keeps the others in their order.
        assertEquals(listOf("Red", "B", "D"), rule.vm.teamRoster.value.map { it.name })
    }
}

/*
 * Drives the custom word pack screen: creating a pack and playing it alone, sharing a pack as a
 * code through the clipboard and importing it back, and rejecting a bad code, a blank name or
 * blank words. tap scrolls a node into view before clicking it. message waits for a result text
 * and dismisses it with OK, so each step's outcome is confirmed before the next action. Stored
 * decks are read straight from the repository to check what was saved.
 */
package com.calroro.game.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calroro.game.tiltRule
import com.calroro.game.app
import com.calroro.game.begin
import com.calroro.game.game.RoundPhase
import com.calroro.game.vm
import com.calroro.game.waitForPhase
import com.calroro.game.waitForText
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
class DecksTest {
    @get:Rule val rule = tiltRule()

    /**
     * Takes the flow's current value once, blocking the test thread until it arrives.
     */
    private fun customDecks() = runBlocking { rule.app.deckRepository.customDecks.first() }

    private fun tap(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun message(text: String) {
        rule.waitForText(text)
        rule.onNodeWithText("OK").performClick()
    }

    /**
     * An empty name leaves the name field untouched, which is how the blank-name case is produced.
     */
    private fun createInDialog(name: String, words: String) {
        rule.onNodeWithText("Create a word pack").performClick()
        if (name.isNotEmpty()) rule.onNodeWithText("Pack name").performTextInput(name)
        rule.onNodeWithText("Words, one per line").performTextInput(words)
        rule.onNodeWithText("Create pack").performClick()
    }

    @Test
    fun aCreatedDeckIsListedAndPlayedWhenPickedAlone() {
        rule.begin()
        tap("Create custom decks")
        // Three words are expected: " Smiley " is trimmed and the empty line is dropped.
        createInDialog("Spies", "Bond\n Smiley \n\nBourne")
        message("Created Spies with 3 words")
        rule.onNodeWithText("Spies").assertExists()
        // Goes back to home so that Quick Play can be reached.
        rule.runOnIdle { rule.activity.onBackPressedDispatcher.onBackPressed() }
        tap("Quick Play")
        // Each chip tap toggles one deck. Spies is added to the three selected by default (size
        // 4); then Movies, Animals and Food are removed in turn (3, 2, 1), leaving only Spies.
        // Waiting for each count keeps the taps from overlapping.
        listOf("✏️ Spies", "🎬 Movies", "🐾 Animals", "🍕 Food").forEachIndexed { i, chip ->
            tap(chip)
            rule.waitUntil { rule.vm.settings.value.selectedDecks.size == 4 - i }
        }
        tap("▶ START")
        rule.onNodeWithText("Skip calibration").performClick()
        rule.waitForPhase(RoundPhase.PLAYING)
        // With Spies as the only deck, the first word has to be one of its three trimmed words.
        assertTrue(rule.vm.round.state.value.currentWord in setOf("Bond", "Smiley", "Bourne"))
    }

    @Test
    fun aSharedPackCodeImportsAsASecondDeck() {
        rule.begin()
        runBlocking { rule.vm.createCustomDeckSync("Spies", "🎮", "#10B981", listOf("Bond", "Smiley")) }
        tap("Create custom decks")
        rule.waitForText("Share")
        rule.onNodeWithText("Share").performClick()
        message("Pack code for Spies copied to the clipboard")
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The code is read from the first clip item and pasted back into the import field of the
        // same screen.
        val code = clipboard.primaryClip!!.getItemAt(0).text.toString()
        rule.onNodeWithText("Import a word pack code").performTextInput(code)
        rule.onNodeWithText("Import").performClick()
        message("Imported Spies (2 words)")
        val decks = customDecks()
        // Importing adds a second deck beside the original instead of replacing it, keeping its
        // name and color; the original comes first.
        assertEquals(listOf("Spies" to "#10B981", "Spies" to "#10B981"), decks.map { it.name to it.colorHex })
        // decks[1] is the imported copy, and its words must match the shared pack.
        val words = runBlocking { rule.app.deckRepository.wordsForDeckKeys(listOf(decks[1].key)) }
        assertEquals(setOf("Bond", "Smiley"), words.toSet())
    }

    @Test
    fun aBadCodeOrABlankNameSavesNothing() {
        rule.begin()
        tap("Create custom decks")
        rule.onNodeWithText("Import a word pack code").performTextInput("not a pack code")
        rule.onNodeWithText("Import").performClick()
        message("That is not a valid pack code")
        createInDialog("", "Bond")
        message("Give the pack a name")
        createInDialog("Spies", " \n ")
        message("Add at least one word")
        // None of the three rejected attempts may leave a deck behind.
        assertEquals(0, customDecks().size)
    }
}

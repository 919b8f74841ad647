package com.calroro.game

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.calroro.game.data.GameSettings
import com.calroro.game.game.RoundPhase
import com.calroro.game.ui.GameViewModel
import kotlinx.coroutines.runBlocking

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * The rule that starts MainActivity. AndroidViewModelFactory keeps the first Application it is
 * given for the whole JVM, while Robolectric makes one per test: it forgets it first, so that each
 * test's view model works on that test's app.
 */
fun tiltRule(): AppRule {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
    return createAndroidComposeRule<MainActivity>()
}

val AppRule.app get() = activity.application as TiltApp
val AppRule.vm get() = ViewModelProvider(activity)[GameViewModel::class.java]

/**
 * The DataStore outlives each test's application in this JVM, so every test starts from the
 * default settings, changed by [change], and with the built-in decks seeded.
 */
fun AppRule.begin(change: (GameSettings) -> GameSettings = { it }) {
    runBlocking { app.settingsRepository.update { change(GameSettings()) } }
    waitUntil(10_000) { runBlocking { app.database.deckDao().count() } >= 4 }
}

fun AppRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

fun AppRule.waitForPhase(phase: RoundPhase) = waitUntil(10_000) { vm.round.state.value.phase == phase }

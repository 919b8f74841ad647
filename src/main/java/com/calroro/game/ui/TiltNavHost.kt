/*
 * Builds the app's navigation graph, rooted at "home", and shares one GameViewModel across every
 * destination so round, mode and team state survive moves between screens. Screen callbacks change
 * the view model first and navigate second, so "play" always opens on a round that has already
 * started. The "play" route goes through PlayRoute, which reads saved settings and the live deck
 * catalog to pick the header and colors before showing GameScreen. Results can replay, go home, or
 * move a team tournament on toward the podium.
 */
package com.calroro.game.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.calroro.game.TiltApp
import com.calroro.game.data.GameMode
import com.calroro.game.ui.theme.Emerald
import com.calroro.game.ui.theme.Purple
import kotlinx.coroutines.flow.first

@Composable
fun TiltNavHost(app: TiltApp) {
    val nav = rememberNavController()
    // Obtained outside NavHost, so every destination gets this same instance instead of one scoped
    // to its own back-stack entry.
    val vm: GameViewModel = viewModel()

    NavHost(navController = nav, startDestination = "home") {
        composable("home") {
            HomeScreen(
                vm = vm,
                onQuickPlay = { nav.navigate("setup") },
                onDaily = { nav.navigate("daily") },
                onTeams = { nav.navigate("teams") },
                onDecks = { nav.navigate("decks") },
                onProfile = { nav.navigate("profile") },
                onSetup = { nav.navigate("setup") },
            )
        }
        composable("setup") {
            SetupScreen(
                vm = vm,
                onStart = {
                    vm.startQuickRound(GameMode.QUICK)
                    nav.navigate("play")
                },
                onBack = { nav.popBackStack() },
                onEditDecks = { nav.navigate("decks") },
            )
        }
        composable("daily") {
            DailyScreen(
                vm = vm,
                onStart = {
                    vm.startQuickRound(GameMode.DAILY)
                    nav.navigate("play")
                },
                onBack = { nav.popBackStack() },
            )
        }
        composable("teams") {
            TeamsScreen(
                vm = vm,
                onStart = {
                    vm.currentMode.value = GameMode.TEAMS
                    vm.activeTeamIndex.value = 0
                    vm.startQuickRound(GameMode.TEAMS)
                    nav.navigate("play")
                },
                onBack = { nav.popBackStack() },
            )
        }
        composable("play") {
            PlayRoute(
                vm = vm,
                app = app,
                onFinished = { nav.navigate("results") { popUpTo("home") } },
                onQuit = { nav.popBackStack() },
            )
        }
        composable("results") {
            val res by vm.lastResult.collectAsState()
            ResultsScreen(
                vm = vm,
                isBest = res?.let { it.mode == GameMode.QUICK && it.score > vm.bestBeforeRound } == true,
                onPlayAgain = {
                    vm.clearSession()
                    vm.startQuickRound(vm.currentMode.value)
                    nav.navigate("play")
                },
                onHome = {
                    vm.clearSession()
                    nav.navigate("home") { popUpTo("home") { inclusive = true } }
                },
                onNextTeam = {
                    vm.advanceTeam()
                    val finished = vm.tournamentRound.value > vm.teamsRoundsTotal.value &&
                        vm.activeTeamIndex.value == 0
                    if (finished) {
                        nav.navigate("podium") { popUpTo("home") }
                    } else {
                        vm.startQuickRound(GameMode.TEAMS)
                        nav.navigate("play")
                    }
                },
            )
        }
        composable("podium") {
            PodiumScreen(vm = vm, onHome = { nav.navigate("home") { popUpTo("home") { inclusive = true } } })
        }
        composable("decks") {
            DeckEditorScreen(vm = vm, onBack = { nav.popBackStack() })
        }
        composable("profile") {
            ProfileScreen(vm = vm, onBack = { nav.popBackStack() })
        }
    }
}

/**
 * Routed play screen: resolves the deck color + display name for the active deck
 * and hands them to GameScreen.
 */
@Composable
private fun PlayRoute(
    vm: GameViewModel,
    app: TiltApp,
    onFinished: () -> Unit,
    onQuit: () -> Unit,
) {
    // Look up the active deck in the live catalog so the header + colors
    // follow edits made to that deck.
    val decks by vm.decks.collectAsState()
    val mode by vm.currentMode.collectAsState()
    val deckKey = remember { mutableStateOf<String?>(null) }
    // The keyed Unit effect runs once when PlayRoute enters composition, so it reads mode and
    // settings only at that moment and does not react to later changes.
    LaunchedEffect(Unit) {
        val settings = app.settingsRepository.settings.first()
        // Daily play uses a fixed key. Otherwise the first selected deck is used, falling back to
        // "movies" when none is selected.
        deckKey.value = if (mode == GameMode.DAILY) "daily" else settings.selectedDecks.firstOrNull() ?: "movies"
    }
    // The key is matched against the current catalog, so edits to that deck show up here. With no
    // match, deck is null and the fallbacks below apply.
    val deck = decks.first.firstOrNull { it.key == (deckKey.value ?: "") }
    // Daily mode always gets emerald and its own title, whatever deck is found.
    val deckColor = when {
        mode == GameMode.DAILY -> Emerald
        deck != null -> parseDeckColor(deck.colorHex)
        else -> Purple
    }
    val deckDisplay = when {
        mode == GameMode.DAILY -> "📅 DAILY CHALLENGE"
        deck != null -> "${deck.icon} ${deck.name}".uppercase()
        else -> "TILT!"
    }
    // Emoji mode is off whenever no deck matches.
    GameScreen(
        vm = vm,
        deckColor = deckColor,
        deckDisplayName = deckDisplay,
        emojiMode = deck?.emojiMode ?: false,
        onFinished = onFinished,
        onQuit = onQuit,
    )
}

/*
 * The play screen. In READY it shows the calibration overlay; start runs a 3-2-1 countdown and
 * then the round. While playing it shows the clock, score, streak, the word card, the tilt gauge
 * (tilt on), Correct and Pass buttons and a vertical swipe (swipe on: up = correct, down = pass),
 * with pause and quit. Sounds, vibration and music follow the settings; FINISHED plays the finish
 * cues and hands over to onFinished, except after a quit.
 */
package com.calroro.game.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.calroro.game.data.GameMode
import com.calroro.game.game.RoundPhase
import com.calroro.game.ui.components.NeoButton
import com.calroro.game.ui.components.NeoInk
import com.calroro.game.ui.theme.Bad
import com.calroro.game.ui.theme.Gold1
import com.calroro.game.ui.theme.Good
import kotlinx.coroutines.delay

@Composable
fun GameScreen(
    vm: GameViewModel,
    deckColor: Color,
    deckDisplayName: String,
    emojiMode: Boolean,
    onFinished: () -> Unit,
    onQuit: () -> Unit,
) {
    val state by vm.round.state.collectAsStateWithLifecycle()
    val settings by vm.settings.collectAsStateWithLifecycle()
    val tiltUi by vm.tilt.uiState.collectAsStateWithLifecycle()
    val level by vm.tilt.level.collectAsStateWithLifecycle()
    val mode by vm.currentMode.collectAsStateWithLifecycle()
    val roster by vm.teamRoster.collectAsStateWithLifecycle()
    val teamIndex by vm.activeTeamIndex.collectAsStateWithLifecycle()
    var counting by remember { mutableStateOf(false) }
    var count by remember { mutableIntStateOf(3) }
    // Set by quit, so the FINISHED that abortRound leaves does not lead to the results.
    var quitting by remember { mutableStateOf(false) }
    val secondsLeft = ((state.timeLeftMs + 999) / 1000).toInt()

    LaunchedEffect(counting) {
        if (!counting) return@LaunchedEffect
        for (n in 3 downTo 1) {
            count = n
            if (settings.soundOn) vm.feedback.countdownTick()
            delay(1000)
        }
        if (settings.soundOn) vm.feedback.goBeep()
        counting = false
        vm.round.start()
    }
    LaunchedEffect(secondsLeft) {
        if (state.phase == RoundPhase.PLAYING && secondsLeft in 1..5 && settings.soundOn) vm.feedback.tick()
    }
    LaunchedEffect(state.phase) {
        when (state.phase) {
            RoundPhase.PLAYING -> if (settings.musicOn) vm.feedback.startMusic()
            RoundPhase.PAUSED -> vm.feedback.pauseMusic()
            RoundPhase.FINISHED -> {
                vm.feedback.stopMusic()
                if (!quitting) {
                    if (settings.soundOn) vm.feedback.finish()
                    if (settings.vibrateOn) vm.feedback.vibrateFinish()
                    onFinished()
                }
            }
            RoundPhase.READY -> {}
        }
    }
    val quit = { quitting = true; vm.abortRound(); onQuit() }
    val swipe = if (settings.swipeOn && state.phase == RoundPhase.PLAYING) {
        Modifier.pointerInput(Unit) {
            var dragged = 0f
            detectVerticalDragGestures(
                onDragStart = { dragged = 0f },
                onDragEnd = {
                    if (dragged < -SWIPE_DP.dp.toPx()) vm.onCorrectTapped()
                    else if (dragged > SWIPE_DP.dp.toPx()) vm.onPassTapped()
                },
            ) { _, dy -> dragged += dy }
        }
    } else Modifier

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(Modifier.fillMaxSize().padding(horizontal = 12.dp, vertical = 28.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("⏱ ${secondsLeft}s", fontSize = 26.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
                Text("🔥${state.streak}", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.padding(horizontal = 8.dp))
                Text("${state.score} pts", fontSize = 26.sp, fontWeight = FontWeight.Black, color = MaterialTheme.colorScheme.secondary)
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                val team = roster.getOrNull(teamIndex)
                Text(
                    when {
                        mode == GameMode.TEAMS && team != null -> "🎯 ${team.name}'s turn"
                        state.passesLeft >= 0 -> "Passes left: ${state.passesLeft}"
                        else -> ""
                    },
                    fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f),
                )
                TextButton(onClick = { vm.round.pause() }) { Text("⏸ Pause") }
                TextButton(onClick = quit) { Text("✖ Quit") }
            }
            Box(Modifier.weight(1f).fillMaxWidth().then(swipe)) {
                WordCard(state, deckColor, deckDisplayName, emojiMode)
            }
            if (settings.tiltOn) TiltGauge(level, Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp))
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                NeoButton("✖ PASS", Bad, Modifier.weight(1f), NeoInk) { vm.onPassTapped() }
                NeoButton("✔ CORRECT", Good, Modifier.weight(1f), NeoInk) { vm.onCorrectTapped() }
            }
        }
        if (state.phase == RoundPhase.READY && !counting) {
            CalibrationOverlay(
                tiltUi = tiltUi,
                tiltOn = settings.tiltOn,
                onCalibrate = { vm.beginCalibration() },
                onSkipCalibrate = { vm.skipCalibration() },
                onStart = { counting = true },
            )
        }
        if (counting) {
            Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.scrim), contentAlignment = Alignment.Center) {
                Text("$count", fontSize = 120.sp, fontWeight = FontWeight.Black, color = Color.White)
            }
        }
        if (state.phase == RoundPhase.PAUSED) {
            // Nearly opaque, so the word stays hidden while paused.
            Column(
                Modifier.fillMaxSize().background(NeoInk.copy(alpha = 0.92f)),
                verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Paused", fontSize = 40.sp, fontWeight = FontWeight.Black, color = Color.White)
                Spacer(Modifier.height(20.dp))
                NeoButton("▶ RESUME", Gold1, Modifier.padding(horizontal = 40.dp).fillMaxWidth(), NeoInk) { vm.round.resume() }
                Spacer(Modifier.height(12.dp))
                TextButton(onClick = quit) { Text("Quit round", color = Color.White) }
            }
        }
    }
}

// How far a finger must travel up (correct) or down (pass) for a swipe to count.
private const val SWIPE_DP = 80

/*
 * Lays out the setup screen's on/off switches and the tilt sensitivity picker. Each one reads a
 * single field of the shared settings state and writes back through the view model a copy with
 * only that field replaced. The rows appear in a fixed order, followed by a spaced heading and the
 * three-level picker.
 */
package com.calroro.game.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.calroro.game.data.GameSettings
import com.calroro.game.ui.components.SegmentedControl

internal class SetupScreenToggles(private val vm: GameViewModel, private val settings: State<GameSettings>) {

    @Composable
    operator fun invoke() {
            ToggleRow("Pass penalty", "-1 point for every pass", settings.value.passPenalty, { v -> vm.updateSettings { it.copy(passPenalty = v) } })
            ToggleRow("Sound effects", null, settings.value.soundOn, { v -> vm.updateSettings { it.copy(soundOn = v) } })
            ToggleRow("Background music", "playful loop during rounds", settings.value.musicOn, { v -> vm.updateSettings { it.copy(musicOn = v) } })
            ToggleRow("Vibration", null, settings.value.vibrateOn, { v -> vm.updateSettings { it.copy(vibrateOn = v) } })
            // Tilt and swipe are separate flags, so both can be on, or both off, at the same time.
            ToggleRow("Tilt controls", "up = correct, down = pass", settings.value.tiltOn, { v -> vm.updateSettings { it.copy(tiltOn = v) } })
            ToggleRow("Swipe up/down", "finger swipe = correct/pass", settings.value.swipeOn, { v -> vm.updateSettings { it.copy(swipeOn = v) } })
            Spacer(Modifier.height(8.dp))
            Text("Tilt sensitivity", fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            // A stored sensitivity outside 0..2 is clamped for display only, so 5 shows Firm until
            // a tap writes index 0, 1 or 2.
            SegmentedControl(listOf("Gentle", "Normal", "Firm"), settings.value.sensitivity.coerceIn(0, 2), { i -> vm.updateSettings { it.copy(sensitivity = i) } })
        }
}

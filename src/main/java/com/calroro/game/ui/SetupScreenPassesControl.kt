/*
 * Shows a segmented passes-per-round picker that reads the shared settings state and writes the
 * chosen count back through the view model.
 */
package com.calroro.game.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.calroro.game.data.GameSettings
import com.calroro.game.ui.components.SegmentedControl

internal class SetupScreenPassesControl(private val vm: GameViewModel, private val settings: State<GameSettings>) {

    @Composable
    operator fun invoke() {
            val opts = listOf("None", "1", "3", "5", "∞")
            // Pass counts matching the labels above; -1 stands for unlimited passes
            val vals = listOf(0, 1, 3, 5, -1)
            // An unlisted count such as 2 gives index -1, which is clamped to 0, so None shows as
            // selected.
            val sel = vals.indexOf(settings.value.passesAllowed).coerceAtLeast(0)
            SegmentedControl(opts, sel, { i -> vm.updateSettings { s -> s.copy(passesAllowed = vals[i]) } })
        }
}

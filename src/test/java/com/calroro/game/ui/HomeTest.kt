/*
 * Checks two home-screen settings. The player name field stores at most 20 characters. The dark
 * mode switch changes the rendered background, measured by drawing the window into a bitmap and
 * averaging the color of one corner pixel.
 */
package com.calroro.game.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calroro.game.tiltRule
import com.calroro.game.begin
import com.calroro.game.vm
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes Robolectric draw real pixels, which cornerBrightness depends on.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    @get:Rule val rule = tiltRule()

    /** Brightness (0–255) of the screen's top-left corner, which shows the background. */
    private fun cornerBrightness(): Int = rule.runOnIdle {
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Sampled a few pixels in from the corner. The average of red, green and blue gives 255
        // for white and 0 for black.
        val c = bitmap.getPixel(4, 4)
        (Color.red(c) + Color.green(c) + Color.blue(c)) / 3
    }

    @Test
    fun playerNameIsStoredCutTo20Characters() {
        rule.begin()
        // 25 letters are typed; only the first 20, "a" through "t", are expected to be stored and
        // shown.
        rule.onNode(hasSetTextAction()).performTextInput("Abcdefghijklmnopqrstuvwxy")
        rule.waitUntil { rule.vm.settings.value.playerName == "Abcdefghijklmnopqrst" }
        rule.onNode(hasSetTextAction()).assertTextContains("Abcdefghijklmnopqrst")
    }

    @Test
    fun darkModeSwitchChangesTheTheme() {
        rule.begin()
        rule.waitForIdle()
        assertTrue(cornerBrightness() > 180)
        // onNode needs exactly one match, so the dark mode switch must be the only toggleable node
        // on home.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        rule.waitUntil { rule.vm.settings.value.darkMode }
        // Lets the new theme recompose and draw before the corner is sampled again.
        rule.waitForIdle()
        assertTrue(cornerBrightness() < 80)
    }
}

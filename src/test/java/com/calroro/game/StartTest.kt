package com.calroro.game

import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule val rule = tiltRule()

    @Test
    fun homeShowsTitleAndQuickPlay() {
        rule.onNodeWithText("TILT!").assertExists()
        rule.onNodeWithText("Quick Play").assertExists()
    }
}

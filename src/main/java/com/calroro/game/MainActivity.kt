/*
 * The app's start: shows the navigation graph inside the theme, dark when the stored setting says so.
 */
package com.calroro.game

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.calroro.game.data.GameSettings
import com.calroro.game.ui.TiltNavHost
import com.calroro.game.ui.theme.TiltTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as TiltApp
        setContent {
            val settings by app.settingsRepository.settings.collectAsState(GameSettings())
            TiltTheme(darkTheme = settings.darkMode) { TiltNavHost(app) }
        }
    }
}

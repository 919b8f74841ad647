/*
 * Keeps the game's settings in a Preferences DataStore and turns them into a GameSettings value.
 * Reads go through the settings flow. Writes go through update, which loads the current values,
 * passes them to a caller's transform and stores every field of the result. Both paths build
 * GameSettings with the same per-key fallback defaults. If a default changes in one place, it must
 * change in the other as well.
 */
package com.calroro.game.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The app's one Preferences DataStore, file "settings". */
val Context.dataStore by preferencesDataStore(name = "settings")

class SettingsRepository(private val context: Context) {

    /**
     * Emits a new GameSettings each time the stored preferences change. A key that was never
     * written falls back to its default, for example durationSec 60, wordsPerRound 15 and
     * passesAllowed -1. These defaults mirror the ones in update, so a caller sees the same values
     * through either path.
     */
    val settings: Flow<GameSettings> = context.dataStore.data.map { prefs ->
        GameSettings(
            playerName = prefs[PreferenceKeys.playerName] ?: "",
            selectedDecks = prefs[PreferenceKeys.selectedDecks] ?: setOf("movies", "animals", "food"),
            durationSec = prefs[PreferenceKeys.durationSec] ?: 60,
            wordsPerRound = prefs[PreferenceKeys.wordsPerRound] ?: 15,
            passesAllowed = prefs[PreferenceKeys.passesAllowed] ?: -1,
            passPenalty = prefs[PreferenceKeys.passPenalty] ?: true,
            soundOn = prefs[PreferenceKeys.soundOn] ?: true,
            musicOn = prefs[PreferenceKeys.musicOn] ?: true,
            vibrateOn = prefs[PreferenceKeys.vibrateOn] ?: true,
            tiltOn = prefs[PreferenceKeys.tiltOn] ?: true,
            swipeOn = prefs[PreferenceKeys.swipeOn] ?: true,
            sensitivity = prefs[PreferenceKeys.sensitivity] ?: 1,
            darkMode = prefs[PreferenceKeys.darkMode] ?: false,
            spicyUnlocked = prefs[PreferenceKeys.spicyUnlocked] ?: false
        )
    }

    /**
     * The transform gets the values read inside the edit transaction, not a possibly older
     * emission from settings. Two overlapping update calls therefore each build on the other's
     * stored result.
     */
    suspend fun update(transform: (GameSettings) -> GameSettings) {
        context.dataStore.edit { prefs ->
            val current = GameSettings(
                playerName = prefs[PreferenceKeys.playerName] ?: "",
                selectedDecks = prefs[PreferenceKeys.selectedDecks] ?: setOf("movies", "animals", "food"),
                durationSec = prefs[PreferenceKeys.durationSec] ?: 60,
                wordsPerRound = prefs[PreferenceKeys.wordsPerRound] ?: 15,
                passesAllowed = prefs[PreferenceKeys.passesAllowed] ?: -1,
                passPenalty = prefs[PreferenceKeys.passPenalty] ?: true,
                soundOn = prefs[PreferenceKeys.soundOn] ?: true,
                musicOn = prefs[PreferenceKeys.musicOn] ?: true,
                vibrateOn = prefs[PreferenceKeys.vibrateOn] ?: true,
                tiltOn = prefs[PreferenceKeys.tiltOn] ?: true,
                swipeOn = prefs[PreferenceKeys.swipeOn] ?: true,
                sensitivity = prefs[PreferenceKeys.sensitivity] ?: 1,
                darkMode = prefs[PreferenceKeys.darkMode] ?: false,
                spicyUnlocked = prefs[PreferenceKeys.spicyUnlocked] ?: false
            )
            // The transform's result becomes the complete new state. Any field it leaves unchanged
            // is written back with its current value.
            val next = transform(current)
            // All fourteen keys are written on every call. After the first update, the fallback
            // defaults stop applying. For example, a transform that only turns soundOn off also
            // stores durationSec 60 if that key was never set.
            prefs[PreferenceKeys.playerName] = next.playerName
            prefs[PreferenceKeys.selectedDecks] = next.selectedDecks
            prefs[PreferenceKeys.durationSec] = next.durationSec
            prefs[PreferenceKeys.wordsPerRound] = next.wordsPerRound
            prefs[PreferenceKeys.passesAllowed] = next.passesAllowed
            prefs[PreferenceKeys.passPenalty] = next.passPenalty
            prefs[PreferenceKeys.soundOn] = next.soundOn
            prefs[PreferenceKeys.musicOn] = next.musicOn
            prefs[PreferenceKeys.vibrateOn] = next.vibrateOn
            prefs[PreferenceKeys.tiltOn] = next.tiltOn
            prefs[PreferenceKeys.swipeOn] = next.swipeOn
            prefs[PreferenceKeys.sensitivity] = next.sensitivity
            prefs[PreferenceKeys.darkMode] = next.darkMode
            prefs[PreferenceKeys.spicyUnlocked] = next.spicyUnlocked
        }
    }

    /**
     * Only the key name strings are persisted, and the order of declaration does not matter.
     * Renaming a string leaves its old stored value unreachable, so reads fall back to the
     * default.
     */
    private object PreferenceKeys {
        val playerName = stringPreferencesKey("player_name")
        val selectedDecks = stringSetPreferencesKey("selected_decks")
        val durationSec = intPreferencesKey("duration_sec")
        val wordsPerRound = intPreferencesKey("words_per_round")
        val passesAllowed = intPreferencesKey("passes_allowed")
        val passPenalty = booleanPreferencesKey("pass_penalty")
        val musicOn = booleanPreferencesKey("music_on")
        val soundOn = booleanPreferencesKey("sound_on")
        val vibrateOn = booleanPreferencesKey("vibrate_on")
        val tiltOn = booleanPreferencesKey("tilt_on")
        val swipeOn = booleanPreferencesKey("swipe_on")
        val sensitivity = intPreferencesKey("sensitivity")
        val darkMode = booleanPreferencesKey("dark_mode")
        val spicyUnlocked = booleanPreferencesKey("spicy_unlocked")
    }
}

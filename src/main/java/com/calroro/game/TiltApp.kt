/*
 * Application subclass that lazily builds the Room database and the repositories over it, then
 * starts seeding decks when the process starts.
 */
package com.calroro.game

import android.app.Application
import com.calroro.game.data.AppDatabase
import com.calroro.game.data.DeckRepository
import com.calroro.game.data.SettingsRepository
import com.calroro.game.data.StatsRepository

/**
 * Service-locator do app.
 */
class TiltApp : Application() {

    val database: AppDatabase by lazy { AppDatabase.build(this) }
    val deckRepository: DeckRepository by lazy { DeckRepository(database.deckDao(), this) }
    val settingsRepository: SettingsRepository by lazy { SettingsRepository(this) }
    val statsRepository: StatsRepository by lazy {
        StatsRepository(database.scoreDao(), database.dailyDao())
    }

    override fun onCreate() {
        super.onCreate()
        // Touching deckRepository here also forces the database to be built, since its DAO comes
        // from database.
        deckRepository.seedIfEmptyAsync()
    }
}

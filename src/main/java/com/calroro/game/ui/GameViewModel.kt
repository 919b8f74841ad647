/*
 * Runs one party-game session for the UI: it builds word lists, configures and starts rounds,
 * relays tilt gestures and taps into the round engine with optional sound and vibration, and
 * records finished rounds. Two collectors started at construction drive most of the flow: gestures
 * from the tilt engine advance the round, and round-state updates schedule flash clearing and,
 * once per round, save the result. A round starts with startQuickRound, which configures the
 * engine before starting the tilt sensors. Team mode keeps a roster whose active entry gains each
 * finished round's score.
 */
package com.calroro.game.ui

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.calroro.game.TiltApp
import com.calroro.game.data.DailyStateEntity
import com.calroro.game.data.DeckEntity
import com.calroro.game.data.DeckJson
import com.calroro.game.data.GameMode
import com.calroro.game.data.GameSettings
import com.calroro.game.data.RoundResult
import com.calroro.game.game.Flash
import com.calroro.game.game.FeedbackPlayer
import com.calroro.game.game.RoundConfig
import com.calroro.game.game.RoundEngine
import com.calroro.game.game.RoundPhase
import com.calroro.game.game.RoundState
import com.calroro.game.game.TiltEngine
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import java.util.Base64

/**
 * Holds the game's screen state. Owns the round engine + tilt engine.
 */
class GameViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * The application must be a TiltApp, since the repositories are reached through it; any other
     * Application type makes this cast throw while the view model is built.
     */
    private val tiltApp = app as TiltApp

    /**
     * Shared eagerly so settings.value always holds the latest stored settings for the synchronous
     * reads below; until the repository first emits, it holds the default GameSettings().
     */
    val settings: StateFlow<GameSettings> =
        tiltApp.settingsRepository.settings.stateIn(
            viewModelScope, SharingStarted.Eagerly, GameSettings()
        )

    /**
     * Pairs the built-in and custom deck lists as (built-in, custom); collection starts with the
     * first subscriber, and both lists are empty until then.
     */
    val decks = combine(
        tiltApp.deckRepository.builtinDecks,
        tiltApp.deckRepository.customDecks
    ) { b, c -> b to c }
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList<DeckEntity>() to emptyList())

    /**
     * The engine runs in viewModelScope, so its work ends when the view model is cleared.
     */
    val round = RoundEngine(viewModelScope)
    val tilt  = TiltEngine(tiltApp)
    val feedback = FeedbackPlayer(tiltApp)

    val currentMode = MutableStateFlow(GameMode.QUICK)
    val lastResult  = MutableStateFlow<RoundResult?>(null)
    val lastRecordingUri = MutableStateFlow<android.net.Uri?>(null)
    val teamRoster  = MutableStateFlow<List<TeamEntry>>(emptyList())
    val activeTeamIndex = MutableStateFlow(0)
    val tournamentRound = MutableStateFlow(1)
    val teamsRoundsTotal = MutableStateFlow(1)   // 1-3 rounds per team

    // Words already played in this session — prevents repeats across back-to-back rounds.
    private val seenWords = mutableSetOf<String>()

    /**
     * The first collector routes tilt gestures through the same steps as the tap handlers, reading
     * settings at the moment of each gesture.
     */
    init {
        viewModelScope.launch {
            tilt.events.collect { gesture ->
                val s = settings.value
                when (gesture) {
                    TiltEngine.Gesture.CORRECT -> {
                        round.onCorrect()
                        if (s.soundOn) feedback.correct()
                        if (s.vibrateOn) feedback.vibrateCorrect()
                    }
                    TiltEngine.Gesture.PASS -> {
                        round.onPass()
                        if (s.soundOn) feedback.pass()
                        if (s.vibrateOn) feedback.vibratePass()
                    }
                }
            }
        }
        viewModelScope.launch {
            // The second collector watches round state: each CORRECT or PASS flash schedules its
            // own clearing, and reaching FINISHED finalizes the round at most once, guarded by
            // roundSaved.
            round.state.collect { st ->
                if (st.lastActionFlash == Flash.CORRECT || st.lastActionFlash == Flash.PASS) scheduleFlashClear()
                if (st.phase == RoundPhase.FINISHED && !roundSaved) {
                    roundSaved = true
                    finalizeRound(st)
                }
            }
        }
    }

    private var flashJob: Job? = null
    /**
     * A new flash cancels the pending clear, so the flash is cleared 450 ms after the latest
     * action rather than the first.
     */
    private fun scheduleFlashClear() {
        flashJob?.cancel()
        flashJob = viewModelScope.launch {
            delay(450)
            round.clearFlash()
        }
    }

    // ── Settings ──────────────────────────────────────────────────────────────
    fun updateSettings(transform: (GameSettings) -> GameSettings) {
        // The write happens asynchronously, so settings.value changes only once the repository
        // flow emits the new value.
        viewModelScope.launch { tiltApp.settingsRepository.update(transform) }
    }

    fun toggleDeck(key: String) {
        val cur = settings.value.selectedDecks
        // For example, toggling "movies" when the selection is {"movies"} leaves an empty set, and
        // startQuickRound then falls back to "movies".
        val next = if (cur.contains(key)) cur - key else cur + key
        updateSettings { it.copy(selectedDecks = next) }
    }

    // ── Round lifecycle ──────────────────────────────────────────────────────
    private var roundSaved = false   // guard against double-save

    /** Best Quick score stored before the current round began; Results compares with it. */
    var bestBeforeRound = 0
        private set

    /**
     * The mode is stored first because finalizeRound reads it to choose the duration, grid and
     * team scoring; clearing roundSaved allows this round to be saved.
     */
    fun startQuickRound(mode: GameMode = GameMode.QUICK) {
        currentMode.value = mode
        roundSaved = false
        round.reset()
        viewModelScope.launch {
            bestBeforeRound = tiltApp.statsRepository.bestQuick.first() ?: 0
            val s = settings.value
            // With no decks selected, the "movies" deck is used.
            val keys = s.selectedDecks.toList().ifEmpty { listOf("movies") }
            // Pull words, then remove ones already seen this session to avoid back-to-back repeats.
            val allWords = tiltApp.deckRepository.wordsForDeckKeys(keys)
            var words = allWords
                .filter { it !in seenWords }
            // If too few unseen words remain, allow reuse.
            if (words.size < 10) {
                // When fewer than 10 unseen words remain, the unfiltered list is used, so repeats
                // are allowed rather than starting a round with too few words.
                words = allWords
            }
            // Keep seenWords from growing unbounded across a long session.
            if (seenWords.size > 500) seenWords.clear()

            when (mode) {
                GameMode.DAILY -> {
                    // The day number comes from the local calendar date, so every daily round on
                    // the same day passes the same value to dailyWordSelection, with the decks'
                    // words in a fixed order and none left out for being seen.
                    val today = java.time.LocalDate.now().toEpochDay()
                    val selection = tiltApp.statsRepository.dailyWordSelection(
                        allWords.sorted(), today, count = 10
                    )
                    // The daily selection counts as seen, so a following quick round avoids those
                    // words.
                    seenWords.addAll(selection)
                    round.configure(
                        RoundConfig(
                            words = selection,
                            durationSec = 60,
                            wordsPerRound = 10,
                            passesAllowed = 2,
                            passPenalty = true
                        )
                    )
                }
                else -> {
                    // Mark the first 40 words of this round as seen so the next round skips them.
                    words.take(40).forEach { seenWords.add(it) }
                    // Non-daily rounds take the whole filtered word list and the timing and pass
                    // rules from the user's settings.
                    round.configure(
                        RoundConfig(
                            words = words,
                            durationSec = s.durationSec,
                            wordsPerRound = s.wordsPerRound,
                            passesAllowed = s.passesAllowed,
                            passPenalty = s.passPenalty,
                        )
                    )
                }
            }
            // Sensors start only after the round is configured, using the current sensitivity
            // setting.
            tilt.start(s.sensitivity)
        }
    }

    fun beginCalibration() { tilt.beginCollectingCalibration() }
    fun skipCalibration()  { tilt.skipCalibration() }

    fun onCorrectTapped() {
        val s = settings.value
        round.onCorrect()
        if (s.soundOn) feedback.correct()
        if (s.vibrateOn) feedback.vibrateCorrect()
    }
    fun onPassTapped() {
        val s = settings.value
        round.onPass()
        if (s.soundOn) feedback.pass()
        if (s.vibrateOn) feedback.vibratePass()
    }

    fun stopSensors() { tilt.stop() }

    /** Abort current round: force-finish the engine and release sensors. */
    fun abortRound() {
        // Mark as saved so the FINISHED observer doesn't double-save.
        roundSaved = true
        // A pending flash clear is cancelled so it cannot act on the aborted round.
        flashJob?.cancel()
        round.finish()
        stopSensors()
    }

    // Builds the round result, publishes it as lastResult and saves it.
    private fun finalizeRound(st: RoundState) {
        val mode = currentMode.value
        // This matches the duration passed to configure: a fixed 60 seconds for daily rounds,
        // otherwise the setting.
        val cfgDur = if (mode == GameMode.DAILY) 60 else settings.value.durationSec
        // Remaining time is rounded up to whole seconds. For example, 60 s configured with 12,300
        // ms left gives (12300 + 999) / 1000 = 13, so elapsed = 47. The result is later raised to
        // at least 1.
        val elapsed = cfgDur - ((st.timeLeftMs + 999) / 1000).toInt()

        val result = RoundResult(
            mode = mode,
            playerName = settings.value.playerName,
            deckKeys = settings.value.selectedDecks.toList().ifEmpty { listOf("movies") },
            score = st.score,
            correct = st.correct,
            passed = st.passed,
            bestStreak = st.bestStreak,
            durationSec = elapsed.coerceAtLeast(1),
            dailyGridEmoji = if (mode == GameMode.DAILY) buildDailyGrid(st) else null,
            dailyEpochDay = if (mode == GameMode.DAILY) java.time.LocalDate.now().toEpochDay() else null,
        )

        // Add the round score to the active team.
        if (mode == GameMode.TEAMS) {
            // The finished round's score is added to the team at activeTeamIndex; with an empty
            // roster, nothing changes.
            val idx = activeTeamIndex.value
            val roster = teamRoster.value.toMutableList()
            if (roster.isNotEmpty()) roster[idx] = roster[idx].copy(score = roster[idx].score + st.score)
            teamRoster.value = roster
        }

        lastResult.value = result
        // lastResult is published before the save, so the UI can show it while storage runs in the
        // background.
        viewModelScope.launch { tiltApp.statsRepository.saveRoundResult(result) }
        stopSensors()
    }

    private fun buildDailyGrid(st: RoundState): String {
        // The grid is at most 10 ticks followed by at most 10 crosses; for example, 7 correct and
        // 2 passed gives seven ticks, then two crosses.
        val green = "✅".repeat(st.correct.coerceAtMost(10))
        val red   = "❌".repeat(st.passed.coerceAtMost(10))
        return green + red
    }

    // Clears the last round result.
    fun clearSession() {
        lastResult.value = null
    }

    fun setTeams(names: List<String>) {
        // Blank names are dropped, and the roster restarts at the first team in tournament round
        // 1.
        teamRoster.value = names.filter { it.isNotBlank() }.map { TeamEntry(it) }
        activeTeamIndex.value = 0
        tournamentRound.value = 1
    }

    /** Adds a team to the setup roster unless the name is blank, taken, or four teams are there. */
    fun addSetupTeam(name: String) {
        val roster = teamRoster.value
        if (name.isBlank() || roster.any { it.name == name } || roster.size >= 4) return
        teamRoster.value = roster + TeamEntry(name)
    }

    fun removeSetupTeam(name: String) {
        teamRoster.value = teamRoster.value.filterNot { it.name == name }
    }

    /**
     * Values are clamped, so 5 becomes 3 and 0 becomes 1.
     */
    fun setTeamsRounds(n: Int) { teamsRoundsTotal.value = n.coerceIn(1, 3) }

    /** Moves to the next team; after the last team a new tournament round starts. */
    fun advanceTeam() {
        val n = teamRoster.value.size
        if (n == 0) return
        val next = activeTeamIndex.value + 1
        // With 3 teams, moving on from index 2 gives next = 3, which wraps to index 0 and starts
        // the next tournament round.
        if (next >= n) { activeTeamIndex.value = 0; tournamentRound.value += 1 }
        else activeTeamIndex.value = next
        clearSession()
    }

    // ── Daily ────────────────────────────────────────────────────────────────
    suspend fun isDailyDone(day: Long = java.time.LocalDate.now().toEpochDay()) =
        tiltApp.statsRepository.isDailyDone(day)

    /**
     * Each call builds a new StateFlow in viewModelScope, so callers should keep the returned flow
     * rather than call this again.
     */
    fun dailyHistory() = tiltApp.statsRepository.dailyHistory
        .stateIn(
            viewModelScope, SharingStarted.Lazily,
            emptyList<DailyStateEntity>()
        )
    fun dailiesCompleted() = tiltApp.statsRepository.dailiesCompleted
        .stateIn(viewModelScope, SharingStarted.Lazily, 0)

    // ── Stats ────────────────────────────────────────────────────────────────
    fun topScores() = tiltApp.statsRepository.topScores
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    fun bestQuick() = tiltApp.statsRepository.bestQuick
        .stateIn(viewModelScope, SharingStarted.Lazily, null)

    // ── Custom deck ──────────────────────────────────────────────────────────
    fun createCustomDeck(name: String, icon: String, color: String, words: List<String>) =
        viewModelScope.launch { tiltApp.deckRepository.createCustomDeck(name, icon, color, words) }

    /**
     * suspend variant — returns the new deck's key once saved.
     */
    suspend fun createCustomDeckSync(name: String, icon: String, color: String, words: List<String>): String =
        tiltApp.deckRepository.createCustomDeck(name, icon, color, words)

    /**
     * Returns the launched Job; the deletion runs in the background.
     */
    fun deleteCustomDeck(key: String) =
        viewModelScope.launch { tiltApp.deckRepository.deleteCustomDeck(key) }

    /** Puts the deck's pack code (its DeckJson, Base64) on the clipboard. */
    suspend fun shareDeck(deck: DeckEntity): String {
        val words = tiltApp.deckRepository.wordsForDeckKeys(listOf(deck.key))
        val json = Json.encodeToString(
            DeckJson.serializer(),
            DeckJson(deck.key, deck.name, deck.icon, deck.colorHex, deck.emojiMode, deck.spicy, words),
        )
        val code = Base64.getEncoder().encodeToString(json.toByteArray())
        (tiltApp.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("TILT! pack", code))
        return "Pack code for ${deck.name} copied to the clipboard"
    }

    /** Saves the deck in a pack code as a new custom deck; a bad code saves nothing. */
    suspend fun importDeck(code: String): String {
        val deck = runCatching {
            Json { ignoreUnknownKeys = true }
                .decodeFromString(DeckJson.serializer(), String(Base64.getDecoder().decode(code.trim())))
        }.getOrNull()
        val words = deck?.words.orEmpty().filter { it.isNotBlank() }
        if (deck == null || words.isEmpty()) return "That is not a valid pack code"
        tiltApp.deckRepository.createCustomDeck(deck.name, deck.icon, deck.color, words)
        return "Imported ${deck.name} (${words.size} words)"
    }
}

/*
 * Runs one word-guessing round as a state machine over RoundPhase and publishes each change as a
 * new RoundState through a StateFlow. configure must run before start: it copies the word list
 * into a draw pool, shows the first word and sets the clock. While PLAYING, a coroutine in the
 * given scope counts time down in 100 ms steps. onCorrect and onPass score each word and end the
 * round early once wordsPerRound words are resolved. Each change replaces the whole state with a
 * copy, so collectors always see a complete snapshot.
 */
package com.calroro.game.game

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Motor de ronda: fases, temporizador, palabras y puntuación expuestos como StateFlow.
 */
class RoundEngine(private val scope: CoroutineScope) {

    private val _state = MutableStateFlow(RoundState())
    val state: StateFlow<RoundState> = _state

    private var timerJob: Job? = null
    /**
     * These defaults hold until configure runs: no words, 60 seconds, 15 words, unlimited passes,
     * with a pass penalty.
     */
    private var config = RoundConfig(emptyList(), 60, 15, -1, true)

    // Pila de palabras pendientes de la ronda: se consume de una en una.
    // Si se agota, se rebaraja la pool completa.
    private var pool: MutableList<String> = mutableListOf()

    // Palabras de la ronda ya resueltas (acierto o pase). Al llegar a wordsPerRound la ronda termina
    // sola por palabras, sin esperar al tiempo.
    private var shown: Int = 0

    fun configure(cfg: RoundConfig) {
        config = cfg
        pool = cfg.words.toMutableList()
        _state.value = RoundState(
            phase = RoundPhase.READY,
            currentWord = drawNext(),
            passesLeft = cfg.passesAllowed,
            timeLeftMs = cfg.durationSec * 1000L,
            totalTimeMs = cfg.durationSec * 1000L,
            wordsPlanned = plannedWords(),
        )
    }

    fun reset() {
        timerJob?.cancel()
        // shown has to return to zero here because configure does not reset it, so otherwise a new
        // round's word limit would also count words from the earlier round.
        shown = 0
        _state.value = RoundState(phase = RoundPhase.READY)
    }

    /** Palabras planificadas para la ronda: el tope elegido, acotado a la pool; -1 si es por tiempo. */
    private fun plannedWords(): Int =
        if (config.wordsPerRound in 1..config.words.size) config.wordsPerRound
        else if (config.wordsPerRound <= 0) -1
        else config.words.size

    /** Siguiente palabra de la baraja de la ronda (sin repetir hasta agotar). */
    private fun drawNext(): String {
        if (config.words.isEmpty()) return ""
        // The pool is reshuffled only once it is empty, so every word appears once before any word
        // repeats; an empty word list gives an empty word, and onCorrect and onPass then ignore
        // input.
        if (pool.isEmpty()) pool = config.words.shuffled().toMutableList()
        return pool.removeAt(0)
    }

    fun start() {
        if (_state.value.phase == RoundPhase.PLAYING) return
        timerJob?.cancel()
        timerJob = scope.launch {
            _state.value = _state.value.copy(phase = RoundPhase.PLAYING)
            // Resuming from PAUSED keeps the stored timeLeftMs, so a pause and a resume do not
            // lose any remaining time.
            while (isActive && _state.value.timeLeftMs > 0 && _state.value.phase != RoundPhase.FINISHED) {
                delay(100)
                val s = _state.value
                // The phase is checked again after the delay so the loop stops if a pause or a
                // word-limit finish happened during the wait.
                if (s.phase != RoundPhase.PLAYING) break
                val newLeft = (s.timeLeftMs - 100).coerceAtLeast(0)
                _state.value = s.copy(timeLeftMs = newLeft)
                if (newLeft <= 0) finish()
            }
        }
    }

    fun pause() {
        if (_state.value.phase == RoundPhase.PLAYING) {
            timerJob?.cancel()
            _state.value = _state.value.copy(phase = RoundPhase.PAUSED)
        }
    }

    fun resume() { start() }

    fun finish() {
        timerJob?.cancel()
        _state.value = _state.value.copy(phase = RoundPhase.FINISHED)
    }

    fun onCorrect() {
        val s = _state.value
        if (s.phase != RoundPhase.PLAYING || s.currentWord.isEmpty()) return
        shown += 1
        val newStreak = s.streak + 1
        // With wordsPerRound 3, the third resolved word sets wordsDone, clears the word and moves
        // to FINISHED; the timer loop then exits at its next phase check.
        val wordsDone = config.wordsPerRound in 1..shown
        _state.value = s.copy(
            score = s.score + 1,
            correct = s.correct + 1,
            streak = newStreak,
            bestStreak = maxOf(s.bestStreak, newStreak),
            currentWord = if (wordsDone) "" else drawNext(),
            wordNumber = if (wordsDone) s.wordNumber else s.wordNumber + 1,
            lastActionFlash = Flash.CORRECT,
            phase = if (wordsDone) RoundPhase.FINISHED else s.phase,
        )
    }

    fun onPass() {
        val s = _state.value
        if (s.phase != RoundPhase.PLAYING || s.currentWord.isEmpty()) return
        // Sin pases restantes: no-op con un destello breve, sin contar la palabra.
        if (s.passesLeft == 0) {
            _state.value = s.copy(lastActionFlash = Flash.PASS_BLOCKED)
            return
        }
        shown += 1
        val wordsDone = config.wordsPerRound in 1..shown
        // A passesLeft of -1 never changes, so unlimited passes stay unlimited; with passPenalty
        // on, the score can drop below zero.
        _state.value = s.copy(
            score = s.score + (if (config.passPenalty) -1 else 0),
            passed = s.passed + 1,
            streak = 0,
            passesLeft = if (s.passesLeft > 0) s.passesLeft - 1 else s.passesLeft,
            currentWord = if (wordsDone) "" else drawNext(),
            wordNumber = if (wordsDone) s.wordNumber else s.wordNumber + 1,
            lastActionFlash = Flash.PASS,
            phase = if (wordsDone) RoundPhase.FINISHED else s.phase,
        )
    }

    /**
     * Nothing else clears the flash, so it stays in the state until this is called.
     */
    fun clearFlash() {
        if (_state.value.lastActionFlash != null) {
            _state.value = _state.value.copy(lastActionFlash = null)
        }
    }
}

package com.calroro.game.game

import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

class RoundEngineTest {
    private fun TestScope.started(sec: Int = 60, wordsPerRound: Int = 0, passes: Int = -1, penalty: Boolean = true) =
        RoundEngine(backgroundScope).apply {
            configure(RoundConfig((1..5).map { "w$it" }, sec, wordsPerRound, passes, penalty))
            start()
            runCurrent()
        }

    @Test
    fun passLimitBlocksAndFlashesAndThePenaltyFollowsTheSetting() = runTest {
        val e = started(passes = 1)
        e.onPass()
        val s = e.state.value
        assertEquals(listOf(-1, 1, 0, 2), listOf(s.score, s.passed, s.passesLeft, s.wordNumber))
        e.onPass()
        assertEquals(s.copy(lastActionFlash = Flash.PASS_BLOCKED), e.state.value)

        val free = started(penalty = false)
        free.onPass()
        assertEquals(listOf(0, 1, -1), free.state.value.let { listOf(it.score, it.passed, it.passesLeft) })
    }

    @Test
    fun theWordsLimitEndsTheRound() = runTest {
        val e = started(wordsPerRound = 3)
        assertEquals(3, e.state.value.wordsPlanned)
        val shown = mutableListOf(e.state.value.currentWord)
        e.onCorrect(); shown += e.state.value.currentWord
        e.onCorrect(); shown += e.state.value.currentWord
        assertEquals(RoundPhase.PLAYING, e.state.value.phase)
        e.onPass()
        e.onCorrect()
        val s = e.state.value
        assertEquals(RoundPhase.FINISHED, s.phase)
        assertEquals(listOf(1, 2, 1, 2, 0, 3), listOf(s.score, s.correct, s.passed, s.bestStreak, s.streak, s.wordNumber))
        assertEquals(3, shown.toSet().size)
    }

    @Test
    fun theTimerEndsTheRoundAndPauseKeepsTheTimeLeft() = runTest {
        val e = started(sec = 2)
        advanceTimeBy(500); runCurrent()
        assertEquals(1_500L, e.state.value.timeLeftMs)
        e.pause()
        advanceTimeBy(5_000); runCurrent()
        e.onCorrect()
        assertEquals(listOf(RoundPhase.PAUSED, 1_500L, 0), e.state.value.let { listOf(it.phase, it.timeLeftMs, it.score) })
        e.resume(); runCurrent()
        advanceTimeBy(1_400); runCurrent()
        assertEquals(RoundPhase.PLAYING to 100L, e.state.value.let { it.phase to it.timeLeftMs })
        advanceTimeBy(100); runCurrent()
        assertEquals(RoundPhase.FINISHED to 0L, e.state.value.let { it.phase to it.timeLeftMs })
    }
}

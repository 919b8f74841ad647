package com.calroro.game.game

/** Fase del bucle de una ronda local. */
enum class RoundPhase { READY, PLAYING, PAUSED, FINISHED }

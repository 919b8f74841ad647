package com.calroro.game.game

/** Flash visual breve para el último acierto/pase. */
enum class Flash { CORRECT, PASS, PASS_BLOCKED }

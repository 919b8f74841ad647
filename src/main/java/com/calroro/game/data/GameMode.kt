/*
 * Fixed set of three game modes; ordinals and valueOf names follow this declaration order.
 */
package com.calroro.game.data

enum class GameMode {
    QUICK,
    DAILY,
    TEAMS
}

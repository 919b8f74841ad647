/*
 * Holds a team's display name and a mutable score that starts at zero.
 */
package com.calroro.game.ui

data class TeamEntry(val name: String, var score: Int = 0)

package com.calroro.game.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Estado do desafio diário. Um registro por dia (@PrimaryKey = epochDay). */
@Entity(tableName = "daily_state")
data class DailyStateEntity(
    @PrimaryKey val epochDay: Long,
    val completed: Boolean = false,
    val score: Int = 0,
    val gridEmoji: String = "", // grade em emoji
)

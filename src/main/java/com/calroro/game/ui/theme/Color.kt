/*
 * Fixed colors that Theme.kt builds the light and dark color schemes from; every value here is
 * fully opaque ARGB.
 */
package com.calroro.game.ui.theme

import androidx.compose.ui.graphics.Color

val Bg1 = Color(0xFFFFF9EE)
val Bg2 = Color(0xFFFFF3DD)
val Bg3 = Color(0xFFFFEBC8)
val Ink = Color(0xFF17131F)
val InkDim = Color(0xFF6E6580)
val CardLine = Color(0xFF17131F)

val Purple = Color(0xFF8F6BFF)
val PurpleDeep = Color(0xFF6B4FD8)
val PurpleSoft = Color(0xFFC3ABFF)

/**
 * In Theme.kt, Good is the tertiary color of the dark scheme and GoodDark is the tertiary color of
 * the light scheme.
 */
val Good = Color(0xFF22D98F)
val GoodDark = Color(0xFF0F9D5C)
val Bad = Color(0xFFFF5D6C)
val BadDark = Color(0xFFC23444)
val Warn = Color(0xFFFFC24B)

val Gold1 = Color(0xFFFFE14D)
val Gold2 = Color(0xFFFFB43D)

val Rose = Color(0xFFF43F5E)
val Orange = Color(0xFFF97316)
val Emerald = Color(0xFF10B981)
val Sky = Color(0xFF0EA5E9)
val Violet = Color(0xFF8B5CF6)
val Crimson = Color(0xFFE11D48)

// Dark-Mode-Palette
val DBg = Color(0xFF17122B)
/**
 * DBg2 becomes the dark surfaceVariant, and DCard becomes the dark surface.
 */
val DBg2 = Color(0xFF221A40)
val DCard = Color(0xFF2A2050)
val DInk = Color(0xFFEDE7FF)
val DDim = Color(0xFFA99CC9)

/*
 * Maps Baloo 2 font resources to weights to make the one family that TiltTypography uses.
 */
package com.calroro.game.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.calroro.game.R

/**
 * Medium, ExtraBold and Black all load baloo2_800, so body styles set to Medium draw with the same
 * face as the heavy titles.
 */
val Baloo = FontFamily(
    Font(R.font.baloo2_400, FontWeight.Normal),
    Font(R.font.baloo2_600, FontWeight.SemiBold),
    Font(R.font.baloo2_700, FontWeight.Bold),
    Font(R.font.baloo2_800, FontWeight.Medium),
    Font(R.font.baloo2_800, FontWeight.ExtraBold),
    Font(R.font.baloo2_800, FontWeight.Black)
)

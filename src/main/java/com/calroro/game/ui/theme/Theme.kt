/*
 * Builds the app's Material 3 theme from two color schemes made of the palette constants and one
 * Baloo typography set. Screens wrap their content in TiltTheme, which picks one scheme per
 * composition and passes it to MaterialTheme together with the shared typography. Only the colors
 * change between light and dark modes.
 */
package com.calroro.game.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Light scheme: purple primary with white text on it, cream background and a near-black outline.
 * The scrim alpha of 0x66 is 102/255, about 40% opacity.
 */
private val LightColors = lightColorScheme(
    primary = Purple, onPrimary = Color.White,
    secondary = Gold2, onSecondary = Color(0xFF221400), tertiary = GoodDark,
    error = Bad, background = Bg1, onBackground = Ink,
    surface = Color.White, onSurface = Ink, surfaceVariant = Bg2, onSurfaceVariant = InkDim,
    outline = CardLine, scrim = Color(0x663E2A68)
)

/**
 * Dark scheme uses the lighter variants PurpleSoft, Gold1 and Good against the DBg background. Its
 * outline is purple at alpha 0x4D, which is 77/255, about 30% opacity.
 */
private val DarkColors = darkColorScheme(
    primary = PurpleSoft, onPrimary = Color(0xFF1A0F33),
    secondary = Gold1, onSecondary = Color(0xFF221400), tertiary = Good,
    error = Bad, background = DBg, onBackground = DInk,
    surface = DCard, onSurface = DInk, surfaceVariant = DBg2, onSurfaceVariant = DDim,
    outline = Color(0x4D8F6BFF), scrim = Color(0xB30B0620)
)

/**
 * Only these ten slots are set. Every other Typography slot keeps the Material defaults, which use
 * the default font family instead of Baloo.
 */
private val TiltTypography = Typography(
    displayLarge = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Black, fontSize = 64.sp, letterSpacing = 0.5.sp),
    headlineLarge = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Black, fontSize = 40.sp),
    headlineMedium = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Black, fontSize = 30.sp),
    titleLarge = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.ExtraBold, fontSize = 22.sp),
    titleMedium = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Bold, fontSize = 17.sp),
    bodyLarge = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Medium, fontSize = 16.sp, lineHeight = 24.sp),
    bodyMedium = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Medium, fontSize = 14.sp, lineHeight = 20.sp),
    labelLarge = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.ExtraBold, fontSize = 15.sp, letterSpacing = 1.5.sp),
    labelMedium = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Bold, fontSize = 12.sp, letterSpacing = 1.2.sp),
    labelSmall = TextStyle(fontFamily = Baloo, fontWeight = FontWeight.Bold, fontSize = 10.sp, letterSpacing = 1.sp)
)

/**
 * darkTheme follows the system setting unless a caller passes it, and the scheme is read again on
 * each recomposition.
 */
@Composable
fun TiltTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = TiltTypography,
        content = content
    )
}

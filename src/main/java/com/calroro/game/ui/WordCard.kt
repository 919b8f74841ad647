/*
 * Draws the in-round play screen with Compose and holds no game state of its own. WordCard reads a
 * RoundState and shows its current word, its deck label and a counter. It turns `lastActionFlash`
 * into a border colour, a border width, and either a scale punch or a sideways wobble. TiltGauge
 * draws a signed level as a bar that grows inward from one edge. CalibrationOverlay covers the
 * screen and picks its text and buttons from TiltEngine.UiState, so every calibrate, skip or start
 * action goes back to the caller through callbacks.
 */
package com.calroro.game.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.calroro.game.game.Flash
import com.calroro.game.game.RoundState
import com.calroro.game.game.TiltEngine

import com.calroro.game.ui.components.NeoInk
import com.calroro.game.ui.components.neoShadow
import com.calroro.game.ui.theme.Bad
import com.calroro.game.ui.theme.Gold1
import com.calroro.game.ui.theme.Good
import com.calroro.game.ui.theme.Purple

import kotlin.math.abs

/**
 * The big word card. Slides and scales the new word in when it changes,
 * flashes the border and punches the scale on correct, and wobbles with a
 * red border on pass.
 */
@Composable
fun WordCard(state: RoundState, deckColor: Color, deckLabel: String, emojiMode: Boolean) {
    // One value drives two things: the animated border targets and the LaunchedEffect key. Null
    // means no recent action, which gives the resting 3dp dark border.
    val flash = state.lastActionFlash

    // Both Animatables are remembered so they live across recompositions. `scale` multiplies the
    // card size in graphicsLayer, and `shake` is a horizontal offset in pixels.
    val scale = remember { Animatable(1f) }
    val shake = remember { Animatable(0f) }

    // Any non-null flash widens the border to 7dp, including PASS_BLOCKED, which has no motion of
    // its own. It eases back to 3dp over 160ms once the flash returns to null.
    val borderWidth by animateDpAsState(
        targetValue = if (flash != null) 7.dp else 3.dp,
        animationSpec = tween(160), label = "glow")
    val borderColor by animateColorAsState(
        targetValue = when (flash) {
            Flash.CORRECT -> Color(0xFF0FA96B)
            Flash.PASS -> Color(0xFFE5324A)
            Flash.PASS_BLOCKED -> Color(0xFFE8A020)
            null -> NeoInk
        }, animationSpec = tween(200), label = "border")

    // punch on correct, wobble on pass
    LaunchedEffect(flash) {
        // The effect restarts only when `flash` changes, and a new value cancels an animation
        // still running. Two equal flashes in a row without a null between them do not replay the
        // motion. PASS_BLOCKED and null start nothing.
        when (flash) {
            Flash.CORRECT -> {
                // The card jumps at once to 4% larger, then shrinks back to normal size over
                // 250ms, so a correct answer reads as a quick punch.
                scale.snapTo(1.04f)
                scale.animateTo(1f, tween(250))
            }
            Flash.PASS -> {
                // The keyframes run from this value of 1 through -9, 9, -6 and 6 to 0 over 320ms.
                // This shifts the card left and right by a few pixels, with each swing smaller
                // than the one before.
                shake.snapTo(1f)
                shake.animateTo(0f, keyframes {
                    durationMillis = 320
                    -9f at 40; 9f at 90; -6f at 150; 6f at 210; 0f at 320
                })
            }
            else -> {}
        }
    }

    // An empty current word shows an em dash, so the word Text is never blank.
    val word = state.currentWord.ifEmpty { "—" }
    // Font size steps down as the word gets longer. For example, an 8-character word gets 64sp, a
    // 15-character one gets 34sp, and anything over 22 gets 26sp. Emoji mode always uses 84sp,
    // whatever the length, and length counts UTF-16 chars.
    val fontSize = when {
        emojiMode -> 84.sp
        word.length <= 8 -> 64.sp
        word.length <= 14 -> 46.sp
        word.length <= 22 -> 34.sp
        else -> 26.sp
    }

    // Modifier order matters here. graphicsLayer comes before the shadow, so the shadow scales and
    // shakes with the card. Clip comes before background, so the surface gets rounded corners.
    // Border comes last, so it draws on top of the background.
    Box(
        modifier = Modifier
            .padding(horizontal = 20.dp, vertical = 8.dp)
            .fillMaxWidth()
            .fillMaxHeight()
            .graphicsLayer {
                // These are read inside the layer block, so each animation frame changes only the
                // layer and does not recompose the card.
                scaleX = scale.value
                scaleY = scale.value
                translationX = shake.value
            }
            .neoShadow(RoundedCornerShape(24.dp), offsetX = 5.dp, offsetY = 7.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(borderWidth, borderColor, RoundedCornerShape(24.dp))
    ) {
        Column(
            Modifier.fillMaxSize().padding(20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(deckLabel, color = deckColor, style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.height(10.dp))

            // The transition is keyed on `wordNumber`, not the word text, so it replays whenever
            // the number changes; each content shows the word it came with, so the outgoing one
            // keeps the previous word. After a correct answer, `dir` is -1: the new word slides in
            // from a third of a width to the left and the old one leaves to the right. Every other
            // case runs mirrored. The bouncy spring (damping 0.45) scales the word in from 70%.
            AnimatedContent(
                targetState = state.wordNumber to word,
                transitionSpec = {
                    val dir = if (state.lastActionFlash == Flash.CORRECT) -1 else 1
                    (slideInHorizontally(tween(180)) { width -> dir * width / 3 } +
                            scaleIn(spring(dampingRatio = 0.45f, stiffness = 380f), initialScale = 0.7f) +
                            fadeIn(tween(120)))
                        .togetherWith(
                            slideOutHorizontally(tween(150)) { width -> -dir * width / 3 } +
                                    fadeOut(tween(110))
                        )
                },
                contentKey = { it.first },
                label = "word"
            ) { (_, shown) ->
                Text(
                    text = shown,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = fontSize,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                    lineHeight = fontSize * 1.05f
                )
            }

            Spacer(Modifier.height(10.dp))
            // The counter shows "7 / 20" when a planned total is known, and only "7" when
            // `wordsPlanned` is 0 or below.
            Text("${state.wordNumber}" + if (state.wordsPlanned > 0) " / ${state.wordsPlanned}" else "",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** Tilt bar: fills from the right edge for a positive level, from the left for a negative one. */
@Composable
fun TiltGauge(level: Float, modifier: Modifier = Modifier) {
    // A corner radius of 999dp is far larger than the 14dp height, so the track and the bar both
    // render as pills.
    Box(
        modifier
            .clip(RoundedCornerShape(999.dp))
            .height(14.dp)
            .background(MaterialTheme.colorScheme.surfaceVariant)
    ) {
        // The bar only ever fills up to half the track. For example, level -0.6 gives frac 0.6, a
        // red bar 30% of the track wide from the left edge. Level 1.5 is clamped to 1, giving a
        // green bar half the track wide from the right edge. Level 0 takes the positive branch
        // with zero width, so nothing shows.
        val frac = abs(level).coerceIn(0f, 1f)
        Box(
            Modifier
                .align(if (level >= 0) Alignment.CenterEnd else Alignment.CenterStart)
                .fillMaxHeight()
                .fillMaxWidth(0.5f * frac)
                .background(
                    if (level >= 0) Good else Bad,
                    RoundedCornerShape(999.dp)
                )
        )
    }
}

/** Full-screen calibration overlay with the start controls. */
@Composable
fun CalibrationOverlay(
    tiltUi: TiltEngine.UiState,
    tiltOn: Boolean,
    onCalibrate: () -> Unit,
    onSkipCalibrate: () -> Unit,
    onStart: () -> Unit,
) {
    val shape = RoundedCornerShape(24.dp)
    // The scrim fills the whole screen behind the centred card, and this Box lays the card over
    // everything below it.
    Box(
        Modifier.fillMaxSize()
            .background(MaterialTheme.colorScheme.scrim)
            .clickable(enabled = false) {}
    ) {
        Column(
            Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = 28.dp)
                .neoShadow(shape, offsetX = 6.dp, offsetY = 8.dp)
                .clip(shape)
                .background(MaterialTheme.colorScheme.surface)
                .border(3.dp, NeoInk, shape)
                .padding(horizontal = 24.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("📱", fontSize = 56.sp)
            Spacer(Modifier.height(14.dp))
            // Each UiState gets its own content. Idle shows a calibrate prompt when tilt is on, or
            // only a start button when it is off. Calibrating shows a progress dot row, and Ready
            // shows the tilt directions.
            when (tiltUi) {
                TiltEngine.UiState.Idle -> {
                    Text(if (tiltOn) "Ready to calibrate" else "Buttons & swipes enabled",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 24.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(6.dp))
                    if (tiltOn) {
                        Text("Hold the phone how you'd play, then calibrate.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 13.sp, textAlign = TextAlign.Center)
                        Spacer(Modifier.height(18.dp))
                        Button(
                            onClick = onCalibrate,
                            modifier = Modifier.border(2.dp, NeoInk, RoundedCornerShape(14.dp)),
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Purple, contentColor = Color.White)
                        ) { Text("Calibrate & start", fontWeight = FontWeight.SemiBold) }
                        Spacer(Modifier.height(6.dp))
                        // Skipping calls onSkipCalibrate before onStart, so the caller can settle
                        // its tilt setup before the round begins.
                        TextButton(onClick = { onSkipCalibrate(); onStart() }) {
                            Text("Skip calibration")
                        }
                    } else {
                        Spacer(Modifier.height(18.dp))
                        StartButton(onStart)
                    }
                }
                is TiltEngine.UiState.Calibrating -> {
                    Text("Hold the phone still…", color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 24.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(14.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // A dot is filled when its index is below `progress`. For example, a
                        // progress of 2 fills the first two of three dots. A value of 3 or more
                        // fills them all, and 0 or less fills none.
                        repeat(3) { i ->
                            val filled = i < tiltUi.progress
                            Box(
                                Modifier.height(14.dp).width(14.dp).clip(CircleShape)
                                    .background(if (filled) Color(0xFF0FA96B) else NeoInk.copy(alpha = 0.12f))
                                    .border(1.5.dp, NeoInk, CircleShape)
                            )
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    // The skip action is also offered during calibration, with the same call order
                    // as in the Idle branch.
                    TextButton(onClick = { onSkipCalibrate(); onStart() }) {
                        Text("Skip calibration")
                    }
                }
                is TiltEngine.UiState.Ready -> {
                    Text("You're calibrated!", color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 24.sp, fontWeight = FontWeight.Black)
                    Spacer(Modifier.height(8.dp))
                    Text("Tilt UP = correct · Tilt DOWN = pass",
                        color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp)
                    Spacer(Modifier.height(20.dp))
                    StartButton(onStart)
                }
            }
        }
    }
}

/**
 * Shared by the Idle branch with tilt off and by the Ready branch, so both starts look the same
 * and call only onStart.
 */
@Composable
private fun StartButton(onStart: () -> Unit) {
    Button(
        onClick = onStart,
        modifier = Modifier.border(2.dp, NeoInk, RoundedCornerShape(14.dp)),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Gold1, contentColor = NeoInk)
    ) { Text("Start round", fontWeight = FontWeight.SemiBold) }
}

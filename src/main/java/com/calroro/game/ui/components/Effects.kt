/*
 * Provides reusable Compose visual effects: click modifiers that animate on press, an offset solid
 * shadow, looping animation values, animated canvas backgrounds, and one-shot pop and floater
 * animations keyed on a value. The press modifiers share one MutableInteractionSource between
 * clickable and collectIsPressedAsState, so the pressed flag drives a spring-animated transform
 * while the default ripple is turned off. The looping helpers and backgrounds each own an infinite
 * transition, so callers that read their values recompose or redraw every frame. The one-shot
 * effects restart an Animatable from a LaunchedEffect whenever their key changes, including on
 * first composition.
 */
package com.calroro.game.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOutBack
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/** Spring squash/stretch press animation. */
fun Modifier.bouncyClick(onClick: () -> Unit): Modifier = composed {
    // Remembered per call site through composed, so each element tracks its own presses; the same
    // source is handed to clickable below, which is what makes pressed reflect real touches.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Pressed targets 0.93; the low damping ratio lets the spring overshoot past 1 on release,
    // which gives the bounce.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.93f else 1f,
        animationSpec = spring(dampingRatio = 0.35f, stiffness = 900f),
        label = "bouncy",
    )
    // Indication is null, so the scale change is the only press feedback, and scaling in the
    // graphics layer leaves layout size and neighbours unaffected.
    this
        .graphicsLayer { scaleX = scale; scaleY = scale }
        .clickable(interactionSource = interaction, indication = null, onClick = onClick)
}

/**
 * Offset drop shadow (no blur): a solid copy of [shape]'s outline drawn
 * behind the element, shifted by [offsetX] and [offsetY].
 */
fun Modifier.neoShadow(
    shape: Shape,
    offsetX: Dp = 4.dp,
    offsetY: Dp = 5.dp,
    color: Color = NeoInk,
): Modifier = composed {
    drawBehind {
        // The outline is built at the element's own size, so the shadow matches the shape exactly;
        // drawBehind is not clipped, so with the defaults it spills 4dp right and 5dp below the
        // bounds.
        val outline = shape.createOutline(size, layoutDirection, this)
        val dx = offsetX.toPx()
        val dy = offsetY.toPx()
        // draw the shadow outline shifted down-right
        translate(dx, dy) {
            drawOutline(outline, color)
        }
    }
}

/** Press = physically displace INTO the shadow (flattening the button). */
fun Modifier.neoClick(onClick: () -> Unit): Modifier = composed {
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Pressed moves the element 3dp on both axes, toward a down-right shadow such as the neoShadow
    // default, so the face slides part way onto it.
    val shift by animateDpAsState(
        targetValue = if (pressed) 3.dp else 0.dp,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 900f),
        label = "neoShift",
    )
    // The translation affects only the modifiers after this one and the content, so a neoShadow
    // applied earlier in the chain stays still while the face moves.
    this
        .graphicsLayer { translationX = shift.toPx(); translationY = shift.toPx() }
        .clickable(interactionSource = interaction, indication = null, onClick = onClick)
}

@Composable
fun pulseScale(min: Float = 1f, max: Float = 1.15f, durationMs: Int = 700): Float {
    // Runs from min to max over durationMs and then back, so a full pulse with the defaults takes
    // 1400ms; tween uses its default easing here.
    val t = rememberInfiniteTransition(label = "pulse")
    val s by t.animateFloat(
        initialValue = min, targetValue = max,
        animationSpec = infiniteRepeatable(tween(durationMs), RepeatMode.Reverse),
        label = "pulseScale",
    )
    return s
}

@Composable
fun bobOffset(amplitude: Float = 8f, durationMs: Int = 1800): Float {
    // Linear easing with reverse makes a triangle wave: with the defaults the value climbs from -8
    // to 8 in 1800ms and returns, a 3600ms cycle.
    val t = rememberInfiniteTransition(label = "bob")
    val y by t.animateFloat(
        initialValue = -amplitude, targetValue = amplitude,
        animationSpec = infiniteRepeatable(tween(durationMs, easing = LinearEasing), RepeatMode.Reverse),
        label = "bob",
    )
    return y
}

/** Drifting radial color blobs over a base. */
@Composable
fun PlayfulBackground(base: Color, accent: Color, accent2: Color, accent3: Color, modifier: Modifier = Modifier) {
    val t = rememberInfiniteTransition(label = "bg")
    // Phase restarts at 0 every 16 seconds; each orb multiplies it by tau and its own factor to
    // get a distinct drift speed.
    val phase by t.animateFloat(
        0f, 1f,
        animationSpec = infiniteRepeatable(tween(16_000, easing = LinearEasing)),
        label = "bgT",
    )
    val tau = (PI * 2).toFloat()
    Canvas(modifier.fillMaxSize()) {
        drawRect(base)
        // Sizing orbs from the larger side keeps them covering the same share of the screen in
        // portrait and landscape.
        val r = max(size.width, size.height)
        fun orb(fx: Float, fy: Float, radius: Float, colorA: Color, a: Float) {
            val cx = size.width * fx
            val cy = size.height * fy
            // The gradient radius equals the circle radius, so the colour fades to fully
            // transparent exactly at the circle's edge.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(colorA.copy(alpha = a), Color.Transparent),
                    center = Offset(cx, cy),
                    radius = radius,
                ),
                radius = radius,
                center = Offset(cx, cy),
            )
        }
        // Centres are fractions of width and height; at phase 0 this orb sits at x 0.18, y 0.29,
        // with a radius of 0.55 of the larger side.
        orb(0.18f + sin(phase * tau) * 0.1f, 0.22f + cos(phase * tau * 1.3f) * 0.07f, r * 0.55f, accent, 0.30f)
        orb(0.85f - cos(phase * tau * 0.8f) * 0.08f, 0.72f + sin(phase * tau * 1.1f) * 0.1f, r * 0.5f, accent2, 0.26f)
        // This orb moves only sideways, between 0.34 and 0.66 of the width, and stays near the
        // bottom edge.
        orb(0.5f + sin(phase * tau * 0.6f + 2f) * 0.16f, 0.95f, r * 0.45f, accent3, 0.22f)
    }
}

/** Floating emoji particles. */
@Composable
fun FloatingEmojis(emojis: List<String>, modifier: Modifier = Modifier, alpha: Float = 0.16f) {
    val measurer = rememberTextMeasurer()
    val t = rememberInfiniteTransition(label = "float")
    val phase by t.animateFloat(
        0f, 1f,
        animationSpec = infiniteRepeatable(tween(22_000, easing = LinearEasing)),
        label = "floatT",
    )
    Canvas(modifier.fillMaxSize()) {
        val n = emojis.size
        emojis.forEachIndexed { i, e ->
            val seed = i * 1.7f
            // Index modulo 3 gives three speed and size tiers: speeds 0.6, 0.85 and 1.1, with font
            // sizes 26, 36 and 46 sp.
            val speed = 0.6f + (i % 3) * 0.25f
            // The fractional part of seed plus travelled phase wraps the emoji horizontally,
            // mapped into 8% to 92% of the width; emoji 1 at phase 0 gives 0.7, so x is 0.668 of
            // the width.
            val x = size.width * (((seed + phase * speed) % 1f) * 0.84f + 0.08f)
            // Vertical position swings by 0.42 around the middle, keeping emojis between 8% and
            // 92% of the height.
            val y = size.height * (0.5f + sin((phase * speed * 2f + seed) * PI.toFloat()) * 0.42f)
            val style = TextStyle(fontSize = (26 + (i % 3) * 10).sp)
            // Measured every frame so the emoji can be centred on x and y by subtracting half its
            // laid-out size.
            val layout = measurer.measure(e, style)
            drawText(
                layout,
                topLeft = Offset(x - layout.size.width / 2f, y - layout.size.height / 2f),
                alpha = alpha,
            )
        }
    }
}

/** Content that pops (overshoot scale) whenever [target] changes. */
@Composable
fun PopOnChange(target: Any?, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val scale = remember { Animatable(1f) }
    // Keyed on target, so it runs on first composition too, and a new value cancels any pop in
    // progress and restarts it from 1.35.
    LaunchedEffect(target) {
        scale.snapTo(1.35f)
        scale.animateTo(1f, spring(dampingRatio = 0.38f, stiffness = 1500f))
    }
    // Scaling in the graphics layer leaves layout size unchanged, so the pop never shifts
    // surrounding content.
    Box(modifier.graphicsLayer { scaleX = scale.value; scaleY = scale.value }, contentAlignment = Alignment.TopStart) {
        content()
    }
}

/** "+25" style floater that rises and fades whenever [floaterKey] changes. */
@Composable
fun RisingFloater(floaterKey: Any?, text: String, color: Color, modifier: Modifier = Modifier) {
    // Starts at 1 so nothing renders before the effect runs.
    val prog = remember { Animatable(1f) } // 1 = hidden, 0 = floating
    LaunchedEffect(floaterKey) {
        // The effect also runs on first composition, so the floater shows once when it first
        // appears; a key change restarts it from 0.
        prog.snapTo(0f)
        // EaseOutBack may push the value past 1 near the end; the check below hides the text for
        // any value of 1 or more.
        prog.animateTo(1f, tween(850, easing = EaseOutBack))
    }
    // Reading value here recomposes each frame while animating and removes the Text entirely once
    // the animation is done.
    if (prog.value < 1f) {
        Text(
            text,
            modifier = modifier.graphicsLayer {
                alpha = (1f - prog.value).coerceIn(0f, 1f)
                // Progress maps to the look: at 0.5 alpha is 0.5, the text has risen 75 pixels and
                // is scaled to 1.15.
                translationY = -prog.value * 150f
                scaleX = 1f + (1f - prog.value) * 0.3f
                scaleY = 1f + (1f - prog.value) * 0.3f
            },
            color = color,
            fontSize = 24.sp,
            fontWeight = FontWeight.Black,
        )
    }
}

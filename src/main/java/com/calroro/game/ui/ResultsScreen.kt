/*
 * Shows the end-of-round results screen. It collects the last result and the team roster from the
 * view model, and draws only a blank background until a result exists. Once one does, it counts
 * the score up from zero and stacks a tier badge, four stat cells, either team standings or a
 * daily emoji grid, and the action buttons. Confetti plays behind everything for a best score or a
 * daily round. Share and recording playback run locally through Android intents, while the other
 * buttons call back to the caller.
 */
package com.calroro.game.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.calroro.game.data.GameMode
import com.calroro.game.data.RoundResult
import com.calroro.game.data.Tier
import com.calroro.game.ui.components.NeoButton
import com.calroro.game.ui.components.NeoInk
import com.calroro.game.ui.theme.Bad
import com.calroro.game.ui.theme.Gold1
import com.calroro.game.ui.theme.Gold2
import com.calroro.game.ui.theme.Good
import com.calroro.game.ui.theme.Purple
import com.calroro.game.ui.theme.Sky
import com.calroro.game.ui.theme.Violet
import com.calroro.game.ui.theme.Warn
import kotlin.math.sin
import kotlin.random.Random

@Composable
fun ResultsScreen(
    vm: GameViewModel,
    isBest: Boolean,
    onPlayAgain: () -> Unit,
    onHome: () -> Unit,
    onNextTeam: () -> Unit,
) {
    // Both flows are collected with lifecycle awareness, so the screen recomposes whenever the
    // view model publishes a new result or roster.
    val r by vm.lastResult.collectAsStateWithLifecycle()
    val teams by vm.teamRoster.collectAsStateWithLifecycle()
    // With no result yet, this draws only the background and returns early, so everything below
    // can rely on a non-null res.
    val res = r ?: run { Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)); return }
    val ctx = LocalContext.current
    // The remembered Animatable keeps its value across recompositions, and its value is the number
    // shown in the big score text.
    val countUp = remember { Animatable(0f) }
    // The effect is keyed on the score, so a new score snaps back to 0 and animates over 900 ms.
    // For example, a score of 240 rises from 0 to 240. A result with the same score does not
    // restart the animation.
    LaunchedEffect(res.score) {
        countUp.snapTo(0f)
        countUp.animateTo(res.score.toFloat(), tween(900, easing = FastOutSlowInEasing))
    }
    // The tier is chosen from the count of correct words, not from the point total.
    val tier = Tier.forScore(res.correct)

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background), contentAlignment = Alignment.TopStart) {
        // Drawn before the Column, so later children paint over it and the confetti stays behind
        // the content.
        if (isBest || res.mode == GameMode.DAILY) Confetti(Modifier.fillMaxSize())
        // verticalScroll comes before padding, so the padding scrolls together with the content.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 48.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            // Any mode other than DAILY and TEAMS gets the generic heading.
            val title = when (res.mode) {
                GameMode.DAILY -> "daily challenge complete!"
                GameMode.TEAMS -> "team round done!"
                else -> "time's up!"
            }
            Text(title, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.secondary, letterSpacing = 2.sp)
            Spacer(Modifier.height(8.dp))
            TierBadge(tier)
            // toInt truncates mid-animation values to whole numbers. The last frame shows exactly
            // the score because animateTo ends on its target.
            Text(countUp.value.toInt().toString(), fontSize = 92.sp, fontWeight = FontWeight.Black, color = Gold2)
            Text("POINTS", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // The banner appears only in QUICK mode, although confetti shows for isBest in every
            // mode.
            if (isBest && res.mode == GameMode.QUICK) {
                Spacer(Modifier.height(10.dp))
                Text("🏆 NEW BEST SCORE!", fontWeight = FontWeight.Black, color = MaterialTheme.colorScheme.secondary)
            }
            Spacer(Modifier.height(18.dp))
            // Every cell gets weight 1f, so the four cells share the row width equally.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                StatCell(res.correct.toString(), "GUESSED", Modifier.weight(1f))
                StatCell(res.passed.toString(), "PASSED", Modifier.weight(1f))
                StatCell("🔥${res.bestStreak}", "STREAK", Modifier.weight(1f))
                StatCell(res.wordsPerMin.toString(), "W/MIN", Modifier.weight(1f))
            }
            // team standings
            if (res.mode == GameMode.TEAMS && teams.isNotEmpty()) {
                Spacer(Modifier.height(18.dp))
                // Only name and score pairs are passed on, and the ordering is done by
                // StandingsCard.
                StandingsCard(teams.map { it.name to it.score })
            }
            // daily grid
            if (res.mode == GameMode.DAILY && res.dailyGridEmoji != null) {
                Spacer(Modifier.height(14.dp))
                Text(res.dailyGridEmoji, fontSize = 22.sp)
            }
            Spacer(Modifier.height(26.dp))
            // TEAMS rounds offer the next-team action in place of play again, and all other modes
            // get play again.
            if (res.mode == GameMode.TEAMS) {
                Button(
                    onClick = onNextTeam,
                    modifier = Modifier.fillMaxWidth().height(54.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary),
                ) { Text("NEXT TEAM ▶", fontWeight = FontWeight.Black) }
                Spacer(Modifier.height(10.dp))
            } else {
                NeoButton("🔄 PLAY AGAIN", Gold1, Modifier.fillMaxWidth(), NeoInk, onClick = onPlayAgain)
                Spacer(Modifier.height(10.dp))
            }
            NeoButton("📤 SHARE", Color(0xFF4ADE80), Modifier.fillMaxWidth(), NeoInk) { shareResult(res, ctx) }
            Spacer(Modifier.height(10.dp))
            // Collected inside the Column, so the recording button appears as soon as a URI is
            // published and disappears if it becomes null.
            val clipUri by vm.lastRecordingUri.collectAsStateWithLifecycle()
            if (clipUri != null) {
                OutlinedButton(
                    onClick = { openRecording(clipUri, ctx) },
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.outlinedButtonColors(containerColor = Purple, contentColor = Color.White),
                ) { Text("🎬 WATCH RECORDING", fontWeight = FontWeight.Black) }
                Spacer(Modifier.height(10.dp))
            }
            OutlinedButton(
                onClick = onHome,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(16.dp),
            ) { Text("🏠 HOME", fontWeight = FontWeight.Black) }
        }
    }
}

private fun shareResult(res: RoundResult, ctx: Context) {
    val sb = StringBuilder()
    sb.append("I scored ${res.score} points in TILT! ")
    sb.append("(${res.correct} words, 🔥${res.bestStreak} streak)")
    if (res.dailyGridEmoji != null) sb.append("\n📅 Daily Challenge\n${res.dailyGridEmoji}")
    sb.append("\nCan you beat me?")
    val send = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, sb.toString()) }
    runCatching { ctx.startActivity(Intent.createChooser(send, "Share your score")) }
}

/**
 * Asks another app to play the clip as video/mp4. The read-grant flag lets the receiving player
 * open a content URI on this app's behalf. If no player can handle it, the exception is swallowed.
 */
private fun openRecording(uri: Uri?, ctx: Context) {
    val view = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "video/mp4")
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    runCatching { ctx.startActivity(view) }
}

@Composable
private fun TierBadge(tier: Tier) {
    // The when expression has no else branch, so adding a Tier value will not compile until it
    // gets a color here.
    val bg = when (tier) {
        Tier.ROOKIE -> Color(0xFF8A7DA5)
        Tier.SHARPSHOOTER -> Color(0xFFF59E0B)
        Tier.SPEEDSTER -> Sky
        Tier.WORD_WIZARD -> Violet
        Tier.TILT_GOD -> Gold1
    }
    // The 999.dp corner radius exceeds half the height, so the ends are fully round. The clip
    // shapes the background, the border follows the same shape, and the padding sits inside it.
    Text(
        "${tier.emoji} ${tier.label}",
        fontSize = 17.sp, fontWeight = FontWeight.Black, color = NeoInk,
        modifier = Modifier
            .clip(RoundedCornerShape(999.dp)).background(bg)
            .border(2.dp, NeoInk, RoundedCornerShape(999.dp))
            .padding(horizontal = 18.dp, vertical = 8.dp),
    )
}

@Composable
private fun StatCell(value: String, label: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so a weight from the Row applies before the card's own
    // clip, background and border.
    Column(
        modifier.clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.surface)
            .border(2.dp, NeoInk, RoundedCornerShape(14.dp)).padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, fontSize = 21.sp, fontWeight = FontWeight.Black)
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
fun StandingsCard(standings: List<Pair<String, Int>>) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp))
            .background(MaterialTheme.colorScheme.surface).padding(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text("🏆 STANDINGS", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(8.dp))
        // sortedByDescending is stable, so tied teams keep their roster order but still get
        // distinct rank numbers.
        standings.sortedByDescending { it.second }.forEachIndexed { i, (n, s) ->
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), Arrangement.Start, Alignment.Top) {
                Text("${i + 1}.", fontWeight = FontWeight.Black, color = MaterialTheme.colorScheme.secondary)
                // Horizontal padding on an empty Spacer yields a 12 dp gap.
                Spacer(Modifier.padding(horizontal = 6.dp))
                // weight(1f) lets the name take the remaining width, which pushes the score to the
                // right edge.
                Text(n, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                Text(s.toString(), fontWeight = FontWeight.Black, fontSize = 17.sp)
            }
        }
    }
}

@Composable
fun Confetti(modifier: Modifier = Modifier) {
    // The particles are randomized once per composition and reused on every frame. Each x is a
    // fraction of the width in 0..1, ySpeed lies in 0.55..1.3, size in 8..18 px, spin in ±360
    // degrees, drift in ±0.125 of the width, and delay in 0..0.45 of the run.
    val particles = remember {
        val colors = listOf(Purple, Good, Bad, Warn, Sky, Gold1)
        List(130) {
            Particle(
                x = Random.nextFloat(), ySpeed = Random.nextFloat() * 0.75f + 0.55f,
                size = Random.nextFloat() * 10f + 8f, color = colors[Random.nextInt(colors.size)],
                spin = (Random.nextFloat() - 0.5f) * 720f, drift = (Random.nextFloat() - 0.5f) * 0.25f,
                delay = Random.nextFloat() * 0.45f,
            )
        }
    }
    val t = remember { Animatable(0f) }
    // Keyed on Unit, so the 3200 ms linear run starts only once. Reading t.value inside Canvas
    // redraws every frame.
    LaunchedEffect(Unit) { t.animateTo(1f, tween(3200, easing = LinearEasing)) }
    Canvas(modifier) {
        val p = t.value
        particles.forEach { pt ->
            val local = ((p - pt.delay) / (1f - pt.delay)).coerceIn(0f, 1f)
            // Particles whose delay has not yet passed are not drawn.
            if (local <= 0f) return@forEach
            // Particles start 5% above the top edge. With ySpeed 1.0, a particle ends at 1.10 of
            // the height, below the bottom. The slowest, at 0.55, stops near 0.58.
            val y = size.height * (-0.05f + pt.ySpeed * local * 1.15f)
            // sin(local * 6) covers just under one full cycle over a particle's life, so each
            // piece sways once to each side.
            val x = size.width * (pt.x + pt.drift * sin(local * 6f))
            rotate(pt.spin * local, pivot = Offset(x, y)) {
                // Alpha fades from 1 down to 0.45. Each rectangle is twice as wide as it is tall,
                // and subtracting half the width and a quarter of the size centers it on x and y.
                drawRect(pt.color.copy(alpha = 1f - local * 0.55f), topLeft = Offset(x - pt.size / 2f, y - pt.size / 4f), size = Size(pt.size, pt.size / 2f))
            }
        }
    }
}

/** One confetti piece: x and drift as fractions of the width, size in px, spin in degrees, delay as a fraction of the run. */
private data class Particle(
    val x: Float, val ySpeed: Float, val size: Float, val color: Color,
    val spin: Float, val drift: Float, val delay: Float,
)

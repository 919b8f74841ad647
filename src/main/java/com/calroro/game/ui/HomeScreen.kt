/*
 * Builds the home screen as a scrolling column drawn over a decorative background. It reads
 * settings, the best quick-play score and the daily-completion count from GameViewModel flows,
 * collected with lifecycle awareness. The player-name field and dark-mode switch write back only
 * through vm.updateSettings. Every mode card, nav row and button just invokes a navigation lambda
 * supplied by the caller. The screen keeps no state of its own, so what it shows always reflects
 * the latest values those flows emit. ModeCard and NavRow supply the two styles of tappable entry.
 */
package com.calroro.game.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.calroro.game.ui.components.NeoButton
import com.calroro.game.ui.components.PlayfulBackground
import com.calroro.game.ui.components.neoClick
import com.calroro.game.ui.components.NeoInk
import com.calroro.game.ui.components.neoShadow
import com.calroro.game.ui.theme.Gold1
import com.calroro.game.ui.theme.Gold2
import com.calroro.game.ui.theme.Purple
import com.calroro.game.ui.theme.Rose
import com.calroro.game.ui.theme.Warn

@Composable
fun HomeScreen(
    vm: GameViewModel,
    onQuickPlay: () -> Unit,
    onDaily: () -> Unit,
    onTeams: () -> Unit,
    onDecks: () -> Unit,
    onProfile: () -> Unit,
    onSetup: () -> Unit,
) {
    // Both the name field and the switch read from this state, so a user edit appears on screen
    // only after updateSettings leads the settings flow to emit a new value.
    val settings by vm.settings.collectAsStateWithLifecycle()
    // best is nullable, as the ?. below shows, and a null value is rendered as "0".
    val best by vm.bestQuick().collectAsStateWithLifecycle()
    // Used as a number both in the header badge and in the Daily Challenge subtitle, which tests
    // it against zero.
    val dailiesDone by vm.dailiesCompleted().collectAsStateWithLifecycle()

    Box(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        // Drawn first inside the Box, so the Column that follows is stacked on top of it.
        PlayfulBackground(
            MaterialTheme.colorScheme.background,
            Purple,
            Warn,
            Rose,
        )
        // verticalScroll comes before padding, so the horizontal padding belongs to the scrolled
        // content rather than the viewport.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp),
        ) {
            Spacer(Modifier.height(52.dp))

            // Hero
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // A zero blur radius with a 6f, 6f offset draws a hard-edged, shifted copy of
                    // the title behind it instead of a soft glow.
                    Text(
                        "TILT!",
                        fontSize = 64.sp,
                        fontWeight = FontWeight.Black,
                        color = MaterialTheme.colorScheme.onBackground,
                        style = TextStyle(
                            shadow = Shadow(
                                color = Gold2,
                                offset = Offset(6f, 6f),
                                blurRadius = 0f,
                            )
                        ),
                    )
                    Text(
                        "the guessing game that lives\nin your phone's tilt",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // Right-hand stats column; the weighted column beside it takes the remaining
                // width, pushing these figures to the edge.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        (best?.toString() ?: "0"),
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Black,
                        color = MaterialTheme.colorScheme.secondary,
                    )
                    Text(
                        "BEST",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(8.dp))
                    // Shows the raw completed count, for example "🔥 0" before any daily is done.
                    Text(
                        "🔥 $dailiesDone",
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 15.sp,
                    )
                }
            }

            Spacer(Modifier.height(22.dp))
            // Edits are cut to 20 characters before being stored. For example, pasting 25
            // characters keeps the first 20, and because the value comes back from settings, the
            // field then shows only those 20.
            OutlinedTextField(
                value = settings.playerName,
                onValueChange = { v -> vm.updateSettings { it.copy(playerName = v.take(20)) } },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Player name") },
                singleLine = true,
                shape = RoundedCornerShape(14.dp),
            )

            Spacer(Modifier.height(16.dp))
            ModeCard(
                emoji = "▶", title = "Quick Play",
                subtitle = "Classic rounds · tilt up = right, down = pass",
                container = Gold1, onClick = onQuickPlay,
            )
            // The subtitle is chosen by the count. With dailiesDone = 3 it reads "3 completed 🔥
            // keep the streak!", while at 0 the fixed description is shown.
            ModeCard(
                emoji = "📅", title = "Daily Challenge",
                subtitle = if (dailiesDone > 0) "$dailiesDone completed 🔥 keep the streak!" else "Same 10 words worldwide, every day",
                container = Color(0xFF4ADE80), onClick = onDaily,
            )
            ModeCard(
                emoji = "🏆", title = "Teams Tournament",
                subtitle = "Squads battle across rounds for the podium",
                container = Color(0xFFFF8FAB), onClick = onTeams,
            )

            // Only 4dp here because each ModeCard already adds 14dp of bottom padding, giving
            // about 18dp before the card.
            Spacer(Modifier.height(4.dp))
            // secondary actions
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .neoShadow(RoundedCornerShape(18.dp), 4.dp, 6.dp),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(0.dp),
                border = BorderStroke(2.5.dp, NeoInk),
            ) {
                // These rows sit in one bordered card with no dividers and map to onSetup,
                // onProfile and onDecks in that order.
                Column {
                    NavRow("🎯", "Categories & decks", onSetup)
                    NavRow("📊", "My stats & scores", onProfile)
                    NavRow("✏️", "Create custom decks", onDecks)
                }
            }

            Spacer(Modifier.height(14.dp))
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Dark mode", Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                // The checked state comes only from settings.darkMode, so the toggle moves once
                // the updated settings are emitted.
                Switch(
                    checked = settings.darkMode,
                    onCheckedChange = { v ->
                        vm.updateSettings { it.copy(darkMode = v) }
                    },
                )
            }

            Spacer(Modifier.height(24.dp))
            // Calls the same onQuickPlay callback as the Quick Play card, so both lead to the same
            // destination.
            NeoButton(
                "START GAME", Gold1, Modifier.fillMaxWidth(), NeoInk,
            ) { onQuickPlay() }
            Spacer(Modifier.height(30.dp))
        }
    }
}

/**
 * Draws a full-width, colored, bordered card with emoji, title, subtitle and arrow. Modifier order
 * matters: the bottom padding is applied outermost so the gap lies outside the shadow and border.
 * neoShadow comes before clip, so what it draws is not cut by the rounded clip. neoClick comes
 * before the inner 18dp padding, so the whole card surface is tappable.
 */
@Composable
private fun ModeCard(
    emoji: String, title: String, subtitle: String, container: Color,
    onClick: () -> Unit,
) {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 14.dp)
            .neoShadow(RoundedCornerShape(18.dp), 5.dp, 7.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(container)
            .border(2.5.dp, NeoInk, RoundedCornerShape(18.dp))
            .neoClick(onClick)
            .padding(18.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(emoji, fontSize = 26.sp)
            Spacer(Modifier.size(14.dp))
            // The weighted column fills the space between emoji and arrow, keeping the arrow
            // pinned to the right edge whatever the text length.
            Column(Modifier.weight(1f)) {
                Text(
                    title, color = NeoInk, fontWeight = FontWeight.Black, fontSize = 19.sp,
                )
                // The subtitle uses NeoInk at 70% alpha to sit visually below the title.
                Text(
                    subtitle,
                    color = NeoInk.copy(alpha = 0.7f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
            // contentDescription is null, so accessibility services treat the arrow as decorative.
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = NeoInk,
            )
        }
    }
}

/**
 * Draws a plain tappable row used inside the secondary-actions card. clickable is applied before
 * padding, so the padded area also responds to taps.
 */
@Composable
private fun NavRow(emoji: String, title: String, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The two trailing spaces give a fixed gap between the emoji and the title instead of a
        // Spacer.
        Text("$emoji  ", fontSize = 16.sp)
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

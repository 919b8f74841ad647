/*
 * Shows the player's profile from three state flows on the view model: the value from bestQuick,
 * the count from dailiesCompleted and the list from topScores. Each is collected with lifecycle
 * awareness, and each new emission recomposes the screen. The best score feeds both a headline
 * card and the rank tier, with null read as 0. The score list shows either an empty-state message
 * or a lazy list of leaderboard rows.
 */
package com.calroro.game.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.calroro.game.data.ScoreEntity
import com.calroro.game.data.Tier

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(vm: GameViewModel, onBack: () -> Unit) {
    // Collection pauses while the lifecycle is below STARTED, so the value shown is the latest
    // emitted before it paused.
    val scores by vm.topScores().collectAsStateWithLifecycle()
    val best by vm.bestQuick().collectAsStateWithLifecycle()
    val dailies by vm.dailiesCompleted().collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Profile") },
                navigationIcon = { TextButton(onClick = onBack) { Text("←") } },
            )
        },
    ) { pad ->
        Box(
            Modifier.padding(pad).fillMaxSize().background(MaterialTheme.colorScheme.background),
        ) {
            Column(Modifier.fillMaxSize().padding(16.dp)) {
                Row(Modifier.fillMaxWidth()) {
                    // Equal weights split the row into two cards of the same width. A null best
                    // shows as "0" instead of "null".
                    StatBig("${best ?: 0}", "BEST SCORE", Modifier.weight(1f))
                    StatBig("$dailies", "DAILY STREAKS", Modifier.weight(1f))
                }
                Spacer(Modifier.height(10.dp))
                // Uses the same 0 fallback as the card above, so the rank always matches the score
                // shown.
                val tier = Tier.forScore(best ?: 0)
                Text(
                    "${tier.emoji} Current rank: ${tier.label}",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(20.dp))
                Text("🏅 All-time best scores", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                if (scores.isEmpty()) {
                    Text(
                        "Play a round to set your first record!",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                } else {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Keying by id lets Compose keep each row's state when the list changes.
                        // Rank is the 1-based position of the entry, so the first entry gets 1.
                        items(scores, key = { it.id }) { s ->
                            LeaderboardRow(rank = scores.indexOf(s) + 1, entry = s, modifier = Modifier)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun StatBig(value: String, label: String, modifier: Modifier = Modifier) {
    // Modifier order matters here. The outer padding leaves a gap between cards. Clip and then
    // background paint a rounded surface. The vertical padding comes last, so it applies inside
    // that surface.
    Column(
        modifier
            .padding(horizontal = 4.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, fontSize = 30.sp, fontWeight = FontWeight.Black)
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** One leaderboard line: rank, player, mode and score. */
@Composable
fun LeaderboardRow(rank: Int, entry: ScoreEntity, modifier: Modifier = Modifier) {
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("#$rank", fontWeight = FontWeight.Black, color = MaterialTheme.colorScheme.secondary)
        Spacer(Modifier.padding(horizontal = 6.dp))
        Column(Modifier.weight(1f)) {
            Text(entry.playerName, fontWeight = FontWeight.Bold)
            Text(entry.mode.lowercase(), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Text(entry.score.toString(), fontWeight = FontWeight.Black, fontSize = 20.sp)
    }
}

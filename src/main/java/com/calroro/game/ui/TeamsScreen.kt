/*
 * Two screens for the team tournament. TeamsScreen lets players build the roster and pick the
 * number of rounds, and PodiumScreen shows the final ranking. Both read the same `vm.teamRoster`
 * flow, so scores that change while the game runs are shown on the podium. Setup edits go straight
 * to the view model as they happen. The start button passes the roster's names to `setTeams` and
 * then calls `onStart`, in that order.
 */
package com.calroro.game.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.calroro.game.ui.components.NeoButton
import com.calroro.game.ui.components.SectionCard
import com.calroro.game.ui.components.SegmentedControl
import com.calroro.game.ui.components.NeoInk
import com.calroro.game.ui.theme.Gold1
import com.calroro.game.ui.theme.PurpleSoft

/** Team tournament: roster and round setup. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TeamsScreen(vm: GameViewModel, onStart: () -> Unit, onBack: () -> Unit) {
    // Collected with lifecycle awareness, so the list below recomposes whenever the view model
    // adds or removes a setup team.
    val roster by vm.teamRoster.collectAsStateWithLifecycle()
    Scaffold(topBar = {
        TopAppBar(title = { Text("Teams") }, navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        })
    }) { pad ->
        Column(
            Modifier
                .padding(pad)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            Text("Add 2–4 teams. Every team plays a round; highest total takes the podium. 🥇", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
            Spacer(Modifier.height(16.dp))
            SectionCard("Teams") {
                // Every Add tap is forwarded, and TeamNameInput does no check of its own.
                TeamNameInput { vm.addSetupTeam(it) }
                if (roster.isNotEmpty()) {
                    Spacer(Modifier.height(10.dp))
                    // Rows follow the roster's own order, with no sorting on this screen.
                    roster.forEach { t ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(t.name, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                            // Removal is keyed by team name, not by position in the list.
                            Icon(Icons.Default.Close, contentDescription = "Remove", modifier = Modifier.clickable { vm.removeSetupTeam(t.name) }.size(20.dp))
                        }
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            Text("Rounds per team", fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            // Rounds are stored 1-based, while the segmented control works with a 0-based index.
            val rounds by vm.teamsRoundsTotal.collectAsStateWithLifecycle()
            // For example, when rounds is 2 the middle segment (index 1) is selected. Tapping the
            // third segment (index 2) sends `setTeamsRounds(3)`.
            SegmentedControl(listOf("1", "2", "3"), rounds - 1, { vm.setTeamsRounds(it + 1) }, Modifier.fillMaxWidth())
            Spacer(Modifier.height(24.dp))
            // The button is always enabled. When the roster is too small, its click simply does
            // nothing.
            NeoButton(
                label = "START TOURNAMENT",
                container = PurpleSoft,
                modifier = Modifier.fillMaxWidth(),
                textColor = NeoInk,
                // A tournament needs at least two teams
                onClick = { if (roster.size >= 2) { vm.setTeams(roster.map { it.name }); onStart() } },
            )
        }
    }
}

/**
 * A text field paired with an Add button. Its text lives only in local remembered state, not in
 * the view model.
 */
@Composable
private fun TeamNameInput(onAdd: (String) -> Unit) {
    // Kept across recompositions but not across configuration changes, because it uses plain
    // `remember` rather than saveable state.
    var text by remember { mutableStateOf("") }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = text, onValueChange = { text = it }, modifier = Modifier.weight(1f), placeholder = { Text("Team name") },
            singleLine = true, shape = RoundedCornerShape(12.dp),
        )
        // The trimmed text goes to `onAdd` even when it is blank, so "  " arrives as an empty
        // string. The field is then cleared so the next name can be typed.
        Button(onClick = { onAdd(text.trim()); text = "" }, modifier = Modifier.size(64.dp, 52.dp), shape = RoundedCornerShape(12.dp)) {
            Text("Add", fontWeight = FontWeight.Bold)
        }
    }
}

/** Final standings podium. */
@Composable
fun PodiumScreen(vm: GameViewModel, onHome: () -> Unit) {
    // Observes the same roster flow as the setup screen. The scores shown here are whatever the
    // view model holds at this point.
    val roster by vm.teamRoster.collectAsStateWithLifecycle()
    // `sortedByDescending` is a stable sort. Tied teams keep their roster order, so the
    // earlier-added team ranks higher.
    val ranked = roster.sortedByDescending { it.score }
    // There are only four badges. The index lookup below clamps to the last one.
    val medals = listOf("🥇", "🥈", "🥉", "4️⃣")
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // Drawn first inside the Box, so the standings column is painted over the confetti.
        Confetti(Modifier.fillMaxSize())
        Column(
            Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center,
        ) {
            Text("🎉", fontSize = 70.sp)
            Spacer(Modifier.height(10.dp))
            Text("Tournament complete!", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(26.dp))
            // Only the top-ranked row (i == 0) gets the translucent gold background. Every other
            // row uses the surface colour.
            ranked.forEachIndexed { i, t ->
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 6.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .background(if (i == 0) Gold1.copy(alpha = 0.25f) else MaterialTheme.colorScheme.surface)
                        .padding(horizontal = 18.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The index is clamped to 3. A fifth team (i = 4) therefore also shows the
                    // "4️⃣" badge instead of indexing past the end of the list.
                    Text(medals[i.coerceAtMost(3)], fontSize = 22.sp)
                    Spacer(Modifier.padding(horizontal = 8.dp))
                    Text(t.name, fontWeight = FontWeight.Black, fontSize = 19.sp, modifier = Modifier.weight(1f))
                    Text(t.score.toString(), fontWeight = FontWeight.Black, fontSize = 24.sp)
                }
            }
            Spacer(Modifier.height(30.dp))
            // Leaving the podium only calls `onHome`. Nothing on this screen resets the roster.
            Button(onClick = onHome, modifier = Modifier.fillMaxWidth().height(54.dp),
                shape = RoundedCornerShape(16.dp), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary, contentColor = MaterialTheme.colorScheme.onPrimary)) { Text("Done", fontWeight = FontWeight.Black) }
        }
    }
}

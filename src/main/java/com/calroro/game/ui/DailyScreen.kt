/*
 * The daily challenge: its rules, today's state and the recent days. A day that is done shows its
 * score and grid and offers no start; otherwise the start button hands over to the caller.
 */
package com.calroro.game.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.calroro.game.ui.components.NeoButton
import com.calroro.game.ui.components.NeoInk
import com.calroro.game.ui.components.SectionCard
import java.time.LocalDate

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DailyScreen(vm: GameViewModel, onStart: () -> Unit, onBack: () -> Unit) {
    // Kept, since each call builds a new flow.
    val history by remember { vm.dailyHistory() }.collectAsStateWithLifecycle()
    val completed by remember { vm.dailiesCompleted() }.collectAsStateWithLifecycle()
    // Null until the check has run, so no start button shows before it is known.
    var doneToday by remember { mutableStateOf<Boolean?>(null) }
    LaunchedEffect(Unit) { doneToday = vm.isDailyDone() }
    val today = history.firstOrNull { it.epochDay == LocalDate.now().toEpochDay() }

    Scaffold(topBar = {
        TopAppBar(title = { Text("Daily Challenge") }, navigationIcon = {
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
            SectionCard("Rules") {
                Text("10 words · 60 seconds · 2 passes", fontWeight = FontWeight.Black, fontSize = 17.sp)
                Text("Everyone gets the same words today.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
            }
            Spacer(Modifier.height(16.dp))
            if (doneToday == true) {
                SectionCard("Today") {
                    Text("✅ Done for today: ${today?.score ?: 0} points", fontWeight = FontWeight.Bold)
                    Text(today?.gridEmoji.orEmpty(), fontSize = 22.sp)
                    Text("Come back tomorrow for new words.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                }
            } else if (doneToday == false) {
                NeoButton("▶ START DAILY", Color(0xFF4ADE80), Modifier.fillMaxWidth(), NeoInk, onClick = onStart)
            }
            Spacer(Modifier.height(16.dp))
            SectionCard("Recent days · $completed completed") {
                if (history.isEmpty()) Text("No daily played yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                history.forEach { d ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(LocalDate.ofEpochDay(d.epochDay).toString(), fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        Text(d.gridEmoji, fontSize = 12.sp)
                        Spacer(Modifier.padding(horizontal = 4.dp))
                        Text(d.score.toString(), fontWeight = FontWeight.Black)
                    }
                }
            }
        }
    }
}

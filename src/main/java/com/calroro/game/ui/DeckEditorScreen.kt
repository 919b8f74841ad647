/*
 * Renders the deck management screen. It lists the view model's custom decks with a share action
 * on each row, takes a pasted pack code for import, and opens a creation dialog. Every view model
 * call runs in a coroutine from the screen's scope. Each call returns or reports a message string
 * that is stored in toastMsg, and toastMsg alone decides whether the message dialog shows. The
 * creation dialog keeps its own form state and hands the finished values back through callbacks,
 * and the screen closes it as soon as a callback fires, without waiting for the launched work.
 */
package com.calroro.game.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.calroro.game.data.DeckEntity
import com.calroro.game.ui.theme.Purple
import kotlinx.coroutines.launch

/**
 * Swatch colours are hex strings turned into Compose colours by parseDeckColor. The chosen string
 * itself is what gets passed on, so both lists' order defines what each picker index means.
 */
private val DECK_COLORS = listOf("#8F6BFF", "#F43F5E", "#F97316", "#10B981", "#0EA5E9", "#8B5CF6", "#FFC24B", "#E11D48")
private val DECK_ICONS = listOf("✏️", "🎬", "🍕", "⚽", "🎵", "🌍", "💼", "🎮", "🐾", "✈️")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeckEditorScreen(vm: GameViewModel, onBack: () -> Unit) {
    // The decks flow is collected with lifecycle awareness, so collection pauses while the screen
    // is below the started state. Only the pair's second element is read here.
    val decks by vm.decks.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    var showCreate by remember { mutableStateOf(false) }
    // Null stands for an empty field, so the Import button can bail out with a single elvis check
    // instead of also testing for blank text.
    var importCode by remember { mutableStateOf<String?>(null) }
    // Any non-null value opens the message dialog. Setting it back to null is the only way that
    // dialog closes.
    var toastMsg by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Word decks", fontWeight = FontWeight.Black) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null) } }
            )
        }
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(16.dp)
        ) {
            // The button has weight 1f, so it stretches across the whole row.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Button(
                    onClick = { showCreate = true },
                    shape = RoundedCornerShape(14.dp),
                    modifier = Modifier.weight(1f).height(50.dp),
                ) { Text("Create a word pack", fontWeight = FontWeight.Black) }
            }
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = importCode ?: "",
                onValueChange = {
                    importCode = if (it.isBlank()) null else it
                },
                label = { Text("Import a word pack code") },
                trailingIcon = {
                    TextButton(
                        onClick = {
                            val code = importCode ?: return@TextButton
                            scope.launch {
                                // These run only after the import call resumes. The field is
                                // cleared whatever message comes back, so a failed code must be
                                // pasted again.
                                toastMsg = vm.importDeck(code)
                                importCode = null
                            }
                        },
                    ) { Text("Import") }
                },
                modifier = Modifier.fillMaxWidth(),
                singleLine = false,
                shape = RoundedCornerShape(14.dp),
            )

            Spacer(Modifier.height(18.dp))
            // The count and the list below read the same collected value, so they always agree.
            Text("Your decks (${decks.second.size})", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keying rows by deck key lets the lazy list keep each row's identity when decks
                // are added or reordered.
                items(decks.second, key = { it.key }) { deck ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Text(deck.name, modifier = Modifier.weight(1f))
                        // Sharing is launched per row, and the string it returns replaces any
                        // message already showing.
                        TextButton(onClick = { scope.launch { toastMsg = vm.shareDeck(deck) } }) { Text("Share") }
                    }
                }
            }
        }

        // Both the OK button and an outside dismiss clear the message, so the next assignment
        // shows a fresh dialog.
        toastMsg?.let { msg ->
            AlertDialog(
                onDismissRequest = { toastMsg = null },
                confirmButton = { TextButton(onClick = { toastMsg = null }) { Text("OK") } },
                title = { Text(msg) },
            )
        }

        // Taking the dialog out of composition throws away its remembered fields. Each time it
        // reopens, it starts with an empty form and the first icon and colour.
        if (showCreate) {
            CreateDeckDialog(
                onCreate = { n, ic, co, ws ->
                    scope.launch { createDeck(vm, n, ic, co, ws, { toastMsg = it }) }
                    showCreate = false
                },
                onShareLater = { n, ic, co, ws ->
                    scope.launch { shareLaterDeck(vm, n, ic, co, ws, { toastMsg = it }) }
                    showCreate = false
                },
                onDismiss = { showCreate = false },
            )
        }
    }
}

/**
 * Gathers a pack's name, icon, colour and word list, and passes them to the caller on confirm. It
 * does not close itself; the caller must flip its own flag.
 */
@Composable
private fun CreateDeckDialog(
    onCreate: (name: String, icon: String, color: String, words: List<String>) -> Unit,
    onShareLater: (name: String, icon: String, color: String, words: List<String>) -> Unit,
    onDismiss: () -> Unit,
) {
    var name by remember { mutableStateOf("") }
    // The indices start at 0 and are only ever set from forEachIndexed over the same lists. They
    // always stay in range for the lookups on confirm.
    var iconIdx by remember { mutableStateOf(0) }
    var colorIdx by remember { mutableStateOf(0) }
    // The words are held as one raw text block and split into lines only when the pack is created.
    var wordsText by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onCreate(name.trim(), DECK_ICONS[iconIdx], DECK_COLORS[colorIdx],
                    wordsText.lines().map { it.trim() })
            }) { Text("Create pack", fontWeight = FontWeight.Black) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("New word pack") },
        text = {
            Column {
                // This is a single-line field, so the pack name cannot contain line breaks.
                // Surrounding spaces are trimmed on confirm.
                OutlinedTextField(value = name, onValueChange = { name = it },
                    label = { Text("Pack name") }, singleLine = true)
                Spacer(Modifier.height(10.dp))
                Text("Icon", fontWeight = FontWeight.Bold, fontSize = 13.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The highlight is the theme's primary colour for the selected emoji and
                    // surfaceVariant for the rest. Tapping a circle just updates iconIdx.
                    DECK_ICONS.forEachIndexed { i, ic ->
                        Box(
                            Modifier.clip(CircleShape)
                                .background(if (i == iconIdx) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
                                .clickable { iconIdx = i }.padding(8.dp)
                        ) { Text(ic) }
                    }
                }
                Spacer(Modifier.height(10.dp))
                Text("Color", fontWeight = FontWeight.Bold, fontSize = 13.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The selected swatch gets a 3dp ring in the onSurface colour. The other
                    // swatches keep a 1dp transparent border, so only the current choice shows a
                    // ring.
                    DECK_COLORS.forEachIndexed { i, c ->
                        Box(
                            Modifier.size(28.dp).clip(CircleShape)
                                .background(parseDeckColor(c))
                                .border(if (i == colorIdx) 3.dp else 1.dp,
                                    if (i == colorIdx) MaterialTheme.colorScheme.onSurface else Color.Transparent,
                                    CircleShape)
                                .clickable { colorIdx = i }
                        )
                    }
                }
                Spacer(Modifier.height(10.dp))
                // Each line becomes one word after trimming. For example, "cat \n dog" is passed
                // on as ["cat", "dog"].
                OutlinedTextField(value = wordsText, onValueChange = { wordsText = it },
                    label = { Text("Words, one per line") },
                    modifier = Modifier.fillMaxWidth(), singleLine = false, maxLines = 6, minLines = 4)
            }
        }
    )
}

/** A deck colour "#RRGGBB" as a Compose colour; one that doesn't parse gives Purple. */
fun parseDeckColor(hex: String): Color =
    runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrDefault(Purple)

/**
 * Saves the pack as a custom deck and reports it; a blank name or no words are reported and save
 * nothing. Returns the new deck's key, or null when nothing was saved.
 */
suspend fun createDeck(
    vm: GameViewModel, name: String, icon: String, color: String, words: List<String>,
    onMsg: (String) -> Unit,
): String? {
    val list = words.filter { it.isNotBlank() }
    if (name.isBlank()) { onMsg("Give the pack a name"); return null }
    if (list.isEmpty()) { onMsg("Add at least one word"); return null }
    val key = vm.createCustomDeckSync(name, icon, color, list)
    onMsg("Created $name with ${list.size} words")
    return key
}

/** Creates the pack as createDeck does, then reports its share message. */
suspend fun shareLaterDeck(
    vm: GameViewModel, name: String, icon: String, color: String, words: List<String>,
    onMsg: (String) -> Unit,
) {
    val key = createDeck(vm, name, icon, color, words, onMsg) ?: return
    onMsg(vm.shareDeck(DeckEntity(key = key, name = name, icon = icon, colorHex = color, isCustom = true)))
}

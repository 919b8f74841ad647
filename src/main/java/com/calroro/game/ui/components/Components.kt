/*
 * Shared Compose building blocks for the game's screens: a titled card, a row of selectable
 * segments, a pill-shaped chip and a tall button. They share one look: a solid fill, a 2 to 2.5 dp
 * NeoInk border on the same shape, neoShadow applied before the clip and neoClick for taps. No
 * selection state is held here; callers pass selectedIndex or selected, receive an index or click
 * back, and recompose with the new value.
 */
package com.calroro.game.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Ink colour and corner shapes shared by the outlined components. */
val NeoInk = Color(0xFF17131F)
val NeoShape = RoundedCornerShape(16.dp)
val NeoShapeLg = RoundedCornerShape(20.dp)

@Composable
fun SectionCard(
    title: String? = null,
    content: @Composable () -> Unit,
) {
    // Elevation is zero, so Material draws no shadow of its own next to neoShadow.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .neoShadow(NeoShapeLg),
        shape = NeoShapeLg,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(2.5.dp, NeoInk),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // A null title omits the header row entirely; a given title is always shown
            // upper-cased.
            if (title != null) {
                Text(
                    title.uppercase(),
                    modifier = Modifier.padding(bottom = 10.dp),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            content()
        }
    }
}

/**
 * Lays out options as equal-width segments and reports taps by position. A selectedIndex outside
 * the list's range leaves every segment unselected, and an empty list draws an empty row. Tapping
 * the already selected segment still calls onSelect.
 */
@Composable
fun SegmentedControl(
    options: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    highlight: Color = MaterialTheme.colorScheme.secondary,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        options.forEachIndexed { index, opt ->
            val selected = index == selectedIndex
            // Moving the selection from index 0 to 2 fades segment 0 back to surface and segment 2
            // to highlight.
            val bg by animateColorAsState(if (selected) highlight else MaterialTheme.colorScheme.surface, label = "segBg")
            // Weight 1f splits the row evenly after the 8 dp gaps. The shadow sits before clip, so
            // the rounded clip does not cut it; the clip then bounds the background, and the final
            // padding insets only the label.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .then(if (selected) Modifier.neoShadow(RoundedCornerShape(12.dp), 2.dp, 3.dp) else Modifier)
                    .clip(RoundedCornerShape(12.dp))
                    .background(bg)
                    .border(2.dp, NeoInk, RoundedCornerShape(12.dp))
                    .neoClick { onSelect(index) }
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    opt,
                    color = if (selected) NeoInk else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

@Composable
fun Chip(
    text: String,
    emojiBadge: String? = null,
    selected: Boolean,
    color: Color,
    enabled: Boolean = true,
    dimmed: Boolean = false,
    onClick: () -> Unit,
) {
    // The pill fades to the given color when selected, with white text for contrast.
    val bg by animateColorAsState(if (selected) color else MaterialTheme.colorScheme.surface, label = "chip")
    // Alpha drops to 0.45 when enabled is false or dimmed is true, and a disabled chip takes no
    // taps. The 999 dp corner radius exceeds half of any chip height, so the ends are fully round.
    Box(
        modifier = Modifier
            .alpha(if (enabled && !dimmed) 1f else 0.45f)
            .then(if (selected) Modifier.neoShadow(RoundedCornerShape(999.dp), 3.dp, 4.dp) else Modifier)
            .clip(RoundedCornerShape(999.dp))
            .background(bg)
            .border(2.dp, NeoInk, RoundedCornerShape(999.dp))
            .then(if (enabled) Modifier.neoClick(onClick) else Modifier)
            .padding(horizontal = 14.dp, vertical = 9.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text, color = if (selected) Color.White else MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // The badge follows the text after a space, in a smaller font.
            if (emojiBadge != null) Text(" $emojiBadge", fontSize = 12.sp)
        }
    }
}

/** Tall button with an inked border and an offset shadow. */
@Composable
fun NeoButton(
    label: String,
    container: Color,
    modifier: Modifier = Modifier,
    textColor: Color = Color.White,
    onClick: () -> Unit,
) {
    // Height is fixed at 56 dp, so width comes only from the caller's modifier.
    Box(
        modifier = modifier
            .height(56.dp)
            .neoShadow(NeoShape, offsetX = 4.dp, offsetY = 6.dp)
            .clip(NeoShape)
            .background(container)
            .border(2.5.dp, NeoInk, NeoShape)
            .neoClick(onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = textColor, fontSize = 17.sp, fontWeight = FontWeight.Black)
    }
}

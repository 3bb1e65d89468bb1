/*
 * Adds one lazy-list item per inner list of parts, drawing each part as a clickable rounded card
 * whose fill and border change when its id equals selectedPart.value. Clicks run the result of
 * PartClickAction, and card content comes from the result of PartListRow. Both receive the shared
 * state holders, and reading selectedPart.value during composition means any change to it recolors
 * the cards.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp

// One lazy list item per row of parts; a lone part is padded with a spacer so it keeps half width.
fun LazyListScope.VehicleExplorerPartRow(
    items: List<List<VehiclePart>>,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    visibleParts: List<VehiclePart>,
    current: VehicleScene,
    selectedPart: MutableState<String?>,
    renderView: MutableState<VehicleSurface?>,
    isolated: MutableState<Boolean>,
    data: MutableState<VehicleData?>,
    viewId: MutableState<String>
) {
    // No key is passed, so rows are identified by their position in the list.
    items(items) { rowItems ->
        Row(
            modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each card gets weight 1f, so the parts in a row split the width equally. With the
            // Row at IntrinsicSize.Min height and fillMaxHeight on each card, every card matches
            // the tallest card in its row.
            rowItems.forEach { part ->
                Surface(
                    onClick = {
                        PartClickAction(focusManager, keyboardController, part, visibleParts, current, selectedPart, renderView, isolated, data, viewId)()
                    },
                    modifier = Modifier.weight(1f).fillMaxHeight(), shape = RoundedCornerShape(14.dp),
                    color = if (part.id == selectedPart.value) Color(0xFFE8F0FF) else Color(0xFFF7F9FD),
                    border = BorderStroke(1.dp, if (part.id == selectedPart.value) VehicleBlue else Color(0xFFE6EDF7))
                ) {
                    // The trailing () calls what PartListRow returns, passing the same
                    // selectedPart and data holders the click handler gets.
                    PartListRow(part, visibleParts, current, selectedPart, data)()
                }
            }
            // A row of three parts gets no spacer, so each card takes a third of the width. An
            // empty row draws nothing.
            if (rowItems.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}

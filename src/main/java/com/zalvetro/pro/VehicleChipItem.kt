/*
 * Draws one selectable chip for a vehicle view in a lazy list. The chip is highlighted when its id
 * matches the shared view id, and clicks are handed to chipClick along with every state holder the
 * item receives.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class VehicleChipItem(
    private val items: List<VehicleView>,
    private val viewId: MutableState<String?>,
    private val selectedPart: MutableState<String?>,
    private val isolated: MutableState<Boolean>,
    private val quizIndex: MutableState<Int>,
    private val quizResult: MutableState<String?>,
    private val query: MutableState<String>,
    private val category: MutableState<String?>,
    private val renderView: MutableState<VehicleSurface?>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws if index falls outside items.
        val view = items[index]
        FilterChip(
            selected = view.id == viewId.value,
            onClick = remember(view) {
                chipClick(view, viewId, selectedPart, isolated, quizIndex, quizResult, query, category, renderView)
            },
            label = {
                vehicleChipLabel(view)
            },
            modifier = Modifier.heightIn(min = 44.dp),
            colors = VehicleChipColors(),
            border = BorderStroke(1.dp, if (view.id == viewId.value) VehicleBlue else Color(0xFFDCE7F7)),
        )
    }
}

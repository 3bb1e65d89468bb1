/*
 * Draws one row of the parts list. The row shows the part's zh name, with a bullet and in blue
 * when its id equals the selected id, then its it text in a muted colour. For a part outside the
 * visible list, it repeats the mesh-group lookup that the click handler uses. When a scene view
 * holds one of the part's groups, it adds that view's zh name with an arrow.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class PartListRow(
    private val part: VehiclePart,
    private val visibleParts: List<VehiclePart>,
    private val scene: VehicleScene,
    private val selectedPartState: MutableState<String?>,
    private val dataState: MutableState<VehicleData?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(modifier = Modifier.padding(12.dp)) {
            // The row reads selectedPartState.value during composition, so Compose redraws it when
            // the selection changes.
            val isSelected: Boolean = part.id == selectedPartState.value
            ProChineseText(
                text = if (isSelected) {
                    "● ${part.zh}"
                } else {
                    part.zh
                },
                color = if (isSelected) VehicleBlue else VehicleInk,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium
            )
            ProChineseText(
                text = part.it,
                color = VehicleMuted,
                style = MaterialTheme.typography.bodySmall
            )
            if (part !in visibleParts) {
                val parts: List<VehicleMesh>? = dataState.value?.meshes
                // This follows the same rule as the click handler: take the groups of meshes whose
                // component equals the part id. Null data gives no groups, so no view hint is
                // shown.
                val groupsForPart: List<String> = if (parts == null) {
                    emptyList()
                } else {
                    val partMeshes = ArrayList<VehicleMesh>()
                    for (element in parts) {
                        if (element.component == part.id) {
                            partMeshes.add(element)
                        }
                    }
                    val groups = ArrayList<String>(partMeshes.size)
                    for (item in partMeshes) {
                        groups.add(item.group)
                    }
                    groups
                }
                // First view of the scene that shows one of the part's mesh groups
                var view: VehicleView? = null
                // Views are scanned in scene order and the first match wins, so with the same data
                // the hint names the view a click would switch to.
                for (candidate in scene.views) {
                    if (candidate.groups.any { it in groupsForPart }) {
                        view = candidate
                        break
                    }
                }
                // No match means the row shows only the two name lines.
                if (view != null) {
                    ProChineseText(
                        text = "${view.zh} ↗",
                        color = VehicleBlue,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}

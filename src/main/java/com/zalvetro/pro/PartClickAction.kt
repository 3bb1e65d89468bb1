/*
 * Handles a tap on one vehicle part. It first drops focus and hides the soft keyboard, then
 * changes the selection on the render surface held in shared Compose state. Tapping the part that
 * is already selected clears the selection. Tapping any other part turns isolation off and, if the
 * part is not among the visible parts, switches the scene to a view that holds one of the part's
 * mesh groups. It then selects the part.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class PartClickAction(
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val part: VehiclePart,
    private val visibleParts: List<VehiclePart>,
    private val current: VehicleScene,
    private val selectedPartState: MutableState<String?>,
    private val renderViewState: MutableState<VehicleSurface?>,
    private val isolatedState: MutableState<Boolean>,
    private val dataState: MutableState<VehicleData?>,
    private val viewIdState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus()
        keyboardController?.hide()
        // This branch does not write selectedPartState; it only asks the surface to clear its
        // selection.
        if (part.id == selectedPartState.value) {
            renderViewState.value?.clearSelection()
        } else {
            // Isolation is reset twice: here in state, and further down on the surface through
            // isolate(false).
            isolatedState.value = false
            if (part !in visibleParts) {
                val parts: List<VehicleMesh>? = dataState.value?.meshes
                // Collects the group of each mesh whose component equals the part id, in mesh
                // order, keeping duplicates. For example, meshes (door,g1), (hood,g2) and
                // (door,g3) give [g1, g3] for part door. With no data loaded the list is empty, so
                // no view can match.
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
                for (candidate in current.views) {
                    if (candidate.groups.any { it in groupsForPart }) {
                        view = candidate
                        break
                    }
                }
                // If no view matches, the view id and the surface view stay as they are, and the
                // part is still selected below.
                if (view != null) {
                    viewIdState.value = view.id
                    renderViewState.value?.setView(view)
                }
            }
            // Both calls run on every path except the toggle-off, including when no view was
            // found, so the part is selected whether or not the view changed.
            renderViewState.value?.isolate(false)
            renderViewState.value?.select(part.id)
        }
    }
}

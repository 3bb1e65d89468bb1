/*
 * Releases the render surface when its effect leaves composition: pauses it, clears the activity's
 * reference only if identical, then empties the state.
 */
package com.zalvetro.pro

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class RenderViewDisposable(
    private val activity: VehicleExplorerActivity,
    private val renderView: MutableState<VehicleSurface?>,
) : DisposableEffectResult {
    override fun dispose() {
        renderView.value?.onPause()
        if (activity.surface === renderView.value) activity.surface = null
        renderView.value = null
    }
}

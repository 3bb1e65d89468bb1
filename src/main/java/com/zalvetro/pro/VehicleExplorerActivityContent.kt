/*
 * Builds the vehicle explorer screen. Scene list, selected id (seeded from the intent's "scene"
 * extra), notice flag, full mode and the speech engine live as remembered state. A TextToSpeech
 * engine is created on entry and shut down by TtsDisposable when the composition leaves, and
 * scenes are loaded once. Everything is then passed to VehicleExplorerContent, and
 * loadVehicleScenes writes both the list and the notice flag back.
 */
package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class VehicleExplorerActivityContent(
    private val activity: VehicleExplorerActivity,
    private val track: ProTrack,
) {
    @Composable
    fun invoke() {
        val scenes = remember { mutableStateOf<List<VehicleScene>>(emptyList()) }
        val selectedId = remember { mutableStateOf<String?>(activity.intent.getStringExtra("scene")) }
        val noticeVisible = remember { mutableStateOf(false) }
        val fullMode = remember { mutableStateOf(false) }
        val speech = remember { mutableStateOf<TextToSpeech?>(null) }
        DisposableEffect(
            Unit,
        ) {
            // The init listener is empty, so engine readiness is not tracked here.
            speech.value = TextToSpeech(activity) {}
            TtsDisposable(speech.value!!)
        }
        LaunchedEffect(
            Unit,
        ) {
            // Keyed on Unit, so loading runs once per entry into composition rather than on every
            // recomposition.
            loadVehicleScenes(activity, track, scenes, noticeVisible)
        }
        // Falls back to the first scene when the requested one is not found
        val scene = scenes.value.firstOrNull { it.id == selectedId.value } ?: scenes.value.firstOrNull()
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .systemBarsPadding()
                .imePadding(),
            propagateMinConstraints = false,
        ) {
            VehicleExplorerContent(scene, activity, track, fullMode, scenes, selectedId, speech, noticeVisible)
        }
    }
}

/**
 * The scenes of vehicle-explorer/manifest.json that list the goal; a manifest that cannot be read
 * leaves the list empty and shows the notice.
 */
internal suspend fun loadVehicleScenes(
    context: Context,
    track: ProTrack,
    scenes: MutableState<List<VehicleScene>>,
    noticeVisible: MutableState<Boolean>,
) {
    val loaded = withContext(Dispatchers.IO) {
        // Any read failure becomes a failed result instead of an exception escaping the effect.
        runCatching { VehicleLibrary.scenes(context).filter { track.name in it.tracks } }
    }
    scenes.value = loaded.getOrDefault(emptyList())
    // A readable manifest with zero scenes for this track still shows the notice.
    noticeVisible.value = loaded.isFailure || scenes.value.isEmpty()
}

/*
 * Provides the Compose pieces of the 3D vehicle explorer: an entry button that opens the vehicle
 * library for a track, shared colors and chip colors, JSON array readers, a quiz panel, and the
 * activity that hosts the explorer. The activity picks a track from its intent, shows the explorer
 * content inside a blue-primary theme, and passes its pause and resume on to the surface held in
 * its field, if there is one.
 */
package com.zalvetro.pro

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Switch
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import org.json.JSONArray

internal val VehicleBlue = Color(0xFF0B5FFF)
internal val VehicleInk = Color(0xFF15233D)
internal val VehicleMuted = Color(0xFF64748B)
internal val VehicleCanvasBackground = Color(0xFFF0F5FC)

@Composable
fun VehicleEntry(track: ProTrack) {
    val context = LocalContext.current
    // Keyed on track and context, so the click lambda is rebuilt only when one of them changes,
    // not on every recomposition.
    val onOpen = remember(track, context) { { VehicleLibrary.open(context, track) } }
    OutlinedButton(
        onClick = onOpen,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp),
    ) {
        ProChineseText("3D 看懂车辆 · ${track.label}")
    }
}

/**
 * Each element is read with getDouble and then narrowed to Float, so a non-numeric element makes
 * the call throw a JSONException.
 */
internal fun JSONArray.floats(): FloatArray = FloatArray(length()) { getDouble(it).toFloat() }

internal fun JSONArray.strings(): List<String> = List(length()) { getString(it) }

@Composable
internal fun VehicleChipColors(): SelectableChipColors = FilterChipDefaults.filterChipColors(
    containerColor = Color.White,
    labelColor = VehicleMuted,
    selectedContainerColor = Color(0xFFE8F0FF),
    selectedLabelColor = VehicleBlue,
    selectedLeadingIconColor = VehicleBlue,
    selectedTrailingIconColor = VehicleBlue,
)

@Composable
internal fun VehicleQuizPanel(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    query: String,
    answerCorrect: Boolean?,
    onFirstAction: () -> Unit,
    onSecondAction: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        // The whole row is the toggle target, with merged semantics and the Switch role, so the
        // row is announced and clicked as one switch.
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .semantics(mergeDescendants = true) {}
                .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Passing null for onCheckedChange leaves the clicks to the row's toggleable, so one
            // tap toggles the value only once.
            Switch(checked = checked, onCheckedChange = null)
            Spacer(Modifier.width(8.dp))
            ProChineseText("看部件小测")
        }
        // The quiz body is shown only while the switch is on and there is a query to find.
        if (checked && query.isNotEmpty()) {
            ProChineseText("Trova: $query", style = MaterialTheme.typography.titleMedium)
            // A null answerCorrect means the question has not been answered yet, so only the first
            // action is offered; after an answer, both actions appear under the result text.
            if (answerCorrect == null) {
                TextButton(onClick = onFirstAction) { ProChineseText("重新标注") }
            } else {
                ProChineseText(if (answerCorrect) "找对了" else "查看正确部位，再试下一题")
                Row { TextButton(onFirstAction) { ProChineseText("下一题") }; TextButton(onSecondAction) { ProChineseText("重试") } }
            }
        }
    }
}

/**
 * The 3D vehicle explorer: the scene of the goal in the "goal" extra, opened on the "scene" and
 * "part" extras of a question's link when given. The surface follows the activity's pause and
 * resume.
 */
class VehicleExplorerActivity : ComponentActivity() {
    /**
     * Stays null until something assigns it, and while it is null, onPause and onResume do
     * nothing.
     */
    var surface: VehicleSurface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A goal extra that is missing or matches no selectable goal's name falls back to
        // PATENTE_C.
        val track = selectableLearningGoals.firstOrNull { it.name == intent.getStringExtra("goal") } ?: ProTrack.PATENTE_C
        setContent {
            MaterialTheme(colorScheme = lightColorScheme(primary = VehicleBlue)) {
                // The content factory takes the activity itself, and the composable it returns is
                // invoked right away.
                VehicleExplorerActivityContent(this, track).invoke()
            }
        }
    }

    override fun onPause() {
        // The surface is paused before super.onPause and resumed after super.onResume, mirroring
        // the activity's own order.
        surface?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        surface?.onResume()
    }
}

/*
 * Compose pieces and small state helpers for the vehicle explorer, all working on MutableState
 * holders passed in by the caller: the selected part id, isolation flag, view id, query, category,
 * quiz state and the attached VehicleSurface. The read and write helpers only unwrap or set one
 * state. SelectedPartHeader, PartRow and chipClick change the state first and then send the
 * matching command to the surface, so the lists and the 3D view move together. When renderView
 * holds null, the state still changes and the surface call is skipped by the safe call.
 */
package com.zalvetro.pro

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// The search, header and part-list pieces of the vehicle explorer (VehicleExplorerContent).

internal fun readQuery(state: MutableState<String>): String = state.value

internal fun writeQuery(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun readIsolated(state: MutableState<Boolean>): Boolean = state.value

@Composable
internal fun VehicleQueryIcon() = VehicleClearSearchIcon.lambda()

@Composable
internal fun SearchLabel() {
    Text("搜索部件（中文或意大利语）")
}

@Composable
internal fun SearchLeadingIcon() = VehicleSearchIcon.lambda()

/**
 * QueryClearButton(query) yields a composable that is invoked at once, inside this composition.
 */
@Composable
internal fun SearchTrailingIcon(query: MutableState<String>) = QueryClearButton(query)()

/** The chosen part: its names, description and checks, with speech and isolation. */
@Composable
internal fun LazyItemScope.SelectedPartHeader(
    selected: VehiclePart?,
    tts: MutableState<TextToSpeech?>,
    selectedPart: MutableState<String?>,
    isolated: MutableState<Boolean>,
    renderView: MutableState<VehicleSurface?>,
    quizMode: MutableState<Boolean>,
) {
    // With no part chosen the header is only a hint, worded for quiz mode or browsing, and the
    // early return skips the names and buttons.
    if (selected == null) {
        ProChineseText(if (quizMode.value) "在 3D 图上点出题目问的部件" else "点模型或下面的列表选择部件", color = VehicleMuted)
        return
    }
    val context = LocalContext.current
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        ProChineseText(selected.zh, color = VehicleInk, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text(selected.it, color = VehicleBlue, style = MaterialTheme.typography.bodyMedium)
        // In quiz mode only the Chinese and Italian names and the buttons show; the description,
        // the checks and the confusion note are left out.
        if (!quizMode.value) {
            ProChineseText(selected.description, color = VehicleInk)
            selected.checksZh.forEach { ProChineseText("· $it", color = VehicleMuted) }
            selected.confusionZh?.let { ProChineseText("易混：$it", color = VehicleMuted) }
        }
        Row {
            // speakItalian gets the engine, whether it exists and an utterance id built as
            // "vehicle-" plus the part id.
            TextButton(onClick = { speakItalian(context, tts.value, tts.value != null, selected.it, "vehicle-${selected.id}") }) { ProChineseText("朗读意大利语") }
            // The flag is flipped before the surface call, so isolate receives the new value: from
            // false, state becomes true and isolate(true) runs.
            TextButton(onClick = {
                isolated.value = !isolated.value
                renderView.value?.isolate(isolated.value)
            }) { TextButtonLabel(isolated).run { invoke() } }
            // Both the shared selection and the surface's selection are cleared, so the list
            // highlight and the model agree.
            TextButton(onClick = {
                selectedPart.value = null
                renderView.value?.clearSelection()
            }) { ProChineseText("取消选择") }
        }
    }
}

/** The part categories; tapping the chosen one again shows all. */
@Composable
internal fun CategoryChips(categories: List<String>, category: MutableState<String?>) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // One chip per category; a chip shows as selected only when its text equals
        // category.value, so a null category selects none.
        items(categories) { item ->
            FilterChip(
                selected = category.value == item,
                onClick = { category.value = if (category.value == item) null else item },
                label = { ProChineseText(item) },
                colors = VehicleChipColors(),
            )
        }
    }
}

/** What the list shows: a search, a category or everything. */
@Composable
internal fun SearchStatus(query: MutableState<String>, category: MutableState<String?>) {
    // A non-blank query takes precedence over the category, so typing while a category is set
    // still reads as a search; a query of only spaces counts as blank and falls through to the
    // category.
    val text = when {
        query.value.isNotBlank() -> "搜索“${query.value}”"
        category.value != null -> "分类：${category.value}"
        else -> "全部部件"
    }
    ProChineseText(text, color = VehicleMuted, style = MaterialTheme.typography.labelLarge)
}

@Composable
internal fun EmptyResults() {
    ProChineseText("没有找到这个部件，换个中文或意大利语关键词试试。", color = VehicleMuted)
}

/** Two parts of a group side by side; a tap selects the part on the model. */
@Composable
internal fun PartRow(
    row: List<VehiclePart>,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    visibleParts: List<VehiclePart>,
    current: VehicleScene,
    selectedPart: MutableState<String?>,
    renderView: MutableState<VehicleSurface?>,
    isolated: MutableState<Boolean>,
    data: MutableState<VehicleData?>,
    viewId: MutableState<String>,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Each tap clears focus and hides the keyboard, may switch the view, then sets isolated to
        // false and records and selects the part.
        row.forEach { part ->
            Surface(
                onClick = {
                    focusManager.clearFocus()
                    keyboardController?.hide()
                    // A part outside the current view switches to a view that shows it.
                    if (part !in visibleParts) {
                        // Collects the groups of every mesh whose component is this part's id;
                        // with null data the list is empty, no view matches and viewId stays
                        // unchanged.
                        val groups = data.value?.meshes.orEmpty().filter { it.component == part.id }.map { it.group }
                        // The first view in current.views containing any of those groups is used;
                        // views after it are not considered, and if none matches the view is left
                        // as it was.
                        current.views.firstOrNull { view -> view.groups.any { it in groups } }?.let { view ->
                            viewId.value = view.id
                            renderView.value?.setView(view)
                        }
                    }
                    isolated.value = false
                    selectedPart.value = part.id
                    renderView.value?.select(part.id)
                },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(16.dp),
                color = if (selectedPart.value == part.id) VehicleBlue.copy(alpha = 0.1f) else MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, if (selectedPart.value == part.id) VehicleBlue else VehicleMuted.copy(alpha = 0.2f)),
            ) {
                Column(Modifier.padding(12.dp)) {
                    ProChineseText(part.zh, color = VehicleInk, fontWeight = FontWeight.Bold)
                    Text(part.it, color = VehicleMuted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // A row holding one part gets an empty spacer of the same weight, so the lone card takes
        // half the width like cards in full rows; five parts in rows of two leave the last row
        // with one.
        if (row.size == 1) Spacer(Modifier.weight(1f))
    }
}

@Composable
internal fun ExplorerFooter() {
    ProChineseText(
        "3D 模型用于认识部件名称，考试以官方题目和法规为准。",
        Modifier.fillMaxWidth(),
        VehicleMuted,
        style = MaterialTheme.typography.bodySmall,
    )
}

internal fun readData(state: MutableState<VehicleData?>): VehicleData? = state.value

internal fun readFailed(state: MutableState<Boolean>): Boolean = state.value

internal fun readInitialPart(state: MutableState<String?>): String? = state.value

internal fun readSelectionChanged(state: State<(String) -> Unit>): (String) -> Unit = state.value

internal fun writeRenderView(state: MutableState<VehicleSurface?>, surface: VehicleSurface) {
    state.value = surface
}

/** A view chip's tap: shows that view, the camera back home, with nothing chosen, no quiz answer and no search. */
internal fun chipClick(
    view: VehicleView,
    viewId: MutableState<String?>,
    selectedPart: MutableState<String?>,
    isolated: MutableState<Boolean>,
    quizIndex: MutableState<Int>,
    quizResult: MutableState<String?>,
    query: MutableState<String>,
    category: MutableState<String?>,
    renderView: MutableState<VehicleSurface?>,
): () -> Unit = {
    viewId.value = view.id
    selectedPart.value = null
    isolated.value = false
    quizIndex.value = 0
    quizResult.value = null
    query.value = ""
    category.value = null
    renderView.value?.home()
}

/**
 * The chip label is the view's Chinese name only.
 */
@Composable
internal fun vehicleChipLabel(view: VehicleView) = Text(view.zh)

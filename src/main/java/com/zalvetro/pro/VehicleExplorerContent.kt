package com.zalvetro.pro

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

/**
 * Every MutableState here is owned by the caller, so writes made by child composables update the
 * caller's state.
 */
internal class VehicleExplorerContent(
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val searchBringIntoView: BringIntoViewRequester,
    private val detailScroll: LazyListState,
    private val selected: VehiclePart?,
    private val allParts: List<VehiclePart>,
    private val catalogParts: List<VehiclePart>,
    private val visibleParts: List<VehiclePart>,
    private val current: VehicleScene,
    private val quizMode: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val searchHasFocus: MutableState<Boolean>,
    private val tts: MutableState<TextToSpeech?>,
    private val selectedPart: MutableState<String>,
    private val isolated: MutableState<Boolean>,
    private val renderView: MutableState<VehicleSurface>,
    private val category: MutableState<String>,
    private val data: MutableState<VehicleData>,
    private val viewId: MutableState<String>
) {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier) {
            // The search field is hidden while a quiz is running
            if (!quizMode.value) {
                // Focus is mirrored into searchHasFocus, and the bring-into-view requester lets
                // the field be scrolled on screen. Done clears focus and hides the keyboard; the
                // keyboard controller may be null, in which case only focus is cleared.
                OutlinedTextField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 4.dp)
                        .bringIntoViewRequester(searchBringIntoView)
                        .onFocusChanged { searchHasFocus.value = it.isFocused },
                    label = { SearchLabel() },
                    leadingIcon = { SearchLeadingIcon() },
                    trailingIcon = { SearchTrailingIcon(query) },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = {
                        focusManager.clearFocus()
                        keyboardController?.hide()
                    }),
                    singleLine = true,
                    shape = RoundedCornerShape(16.dp)
                )
            }
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = detailScroll,
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                item {
                    SelectedPartHeader(selected, tts, selectedPart, isolated, renderView, quizMode)
                }
                // In quiz mode only the selected-part header and the footer are shown, with no
                // chips, search status or catalog.
                if (!quizMode.value) {
                    val categories = VehicleLearningCatalog.categories(allParts)
                    // Chips appear only when there are at least two categories to choose from.
                    if (categories.size > 1) {
                        item {
                            CategoryChips(categories, category)
                        }
                    }
                    item {
                        SearchStatus(query, category)
                    }
                    val groups = VehicleLearningCatalog.groupedParts(catalogParts, query.value, category.value)
                    // With no matching groups, the placeholder stands in for the catalog.
                    if (groups.isEmpty()) {
                        item {
                            EmptyResults()
                        }
                    }
                    // Keys must stay unique across the whole list, or the list throws. Groups are
                    // prefixed "group:" and part rows "parts:" so the two cannot clash. chunked(2)
                    // never yields an empty row, so row.first() is always safe. A row's key is its
                    // first part's id, so a part id repeated across groups would collide.
                    for ((group, parts) in groups) {
                        item(key = "group:$group") {
                            GroupHeader(group, parts)
                        }
                        // Parts are laid out two per row
                        items(parts.chunked(2), key = { row -> "parts:" + row.first().id }) { row ->
                            PartRow(
                                row,
                                focusManager,
                                keyboardController,
                                visibleParts,
                                current,
                                selectedPart,
                                renderView,
                                isolated,
                                data,
                                viewId
                            )
                        }
                    }
                }
                item {
                    ExplorerFooter()
                }
            }
        }
    }
}

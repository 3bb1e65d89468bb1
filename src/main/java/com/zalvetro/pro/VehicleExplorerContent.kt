/*
 * Builds a Compose screen for exploring a 3D vehicle model and quizzing on its parts. The
 * top-level function draws the title bar and scene menu, keeps each scene's state under a key on
 * the scene id, loads the model data off the main thread and hosts the VehicleSurface in an
 * AndroidView. It passes its MutableState holders to the VehicleExplorerContent class, which draws
 * the search field and parts list, so a write on either side recomposes both. Taps on the model
 * reach the same selection and quiz logic through a callback kept current with
 * rememberUpdatedState.
 */
package com.zalvetro.pro

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Draws the parts panel from state owned by the top-level function below. The MutableState
 * parameters are the same objects that function reads through its delegates, so writes made here
 * to the query, category, selection, isolation or view reach the model panel as well. A new
 * instance is built on each recomposition and invoked at once, so it keeps no state of its own.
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
    private val selectedPart: MutableState<String?>,
    private val isolated: MutableState<Boolean>,
    private val renderView: MutableState<VehicleSurface?>,
    private val category: MutableState<String?>,
    private val data: MutableState<VehicleData?>,
    private val viewId: MutableState<String>
) {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier) {
            // The search field is hidden while a quiz is running
            if (!quizMode.value) {
                // Focus changes go to searchHasFocus, which the caller watches to scroll this
                // field into view above the keyboard through searchBringIntoView. Done clears
                // focus, which also sets that flag back to false.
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
            // The caller scrolls detailScroll to item 0 whenever a part is selected, so the header
            // must stay the first item.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = detailScroll,
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                item {
                    // The header is shown in quiz mode as well, when every catalogue item below is
                    // left out.
                    SelectedPartHeader(selected, tts, selectedPart, isolated, renderView, quizMode)
                }
                if (!quizMode.value) {
                    val categories = VehicleLearningCatalog.categories(allParts)
                    // Chips are shown only when there are at least two categories, since one
                    // category could not narrow the list.
                    if (categories.size > 1) {
                        item {
                            CategoryChips(categories, category)
                        }
                    }
                    item {
                        // SearchStatus gets the query and category holders rather than their
                        // values, so it can read or change them directly.
                        SearchStatus(query, category)
                    }
                    // catalogParts is the caller's queryParts. With a blank query and no category
                    // it holds only the parts in the current view, otherwise every part that has a
                    // mesh, so a search can find parts outside the chosen view.
                    val groups = VehicleLearningCatalog.groupedParts(catalogParts, query.value, category.value)
                    if (groups.isEmpty()) {
                        item {
                            EmptyResults()
                        }
                    }
                    // Each group adds a label item and then rows of up to two parts, keyed by the
                    // first part's id. For example, five parts a to e give rows [a,b], [c,d] and
                    // [e], keyed parts:a, parts:c and parts:e.
                    for ((group, parts) in groups) {
                        item(key = "group:$group") {
                            // The label content object is built and then invoked with the current
                            // LazyItemScope as its receiver.
                            PartsLabelContent(group, parts)(this)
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
                // The footer is the last item in both modes.
                item {
                    ExplorerFooter()
                }
            }
        }
    }
}

/**
 * Draws the whole screen inside a BoxWithConstraints so it can read maxHeight. A null current
 * shows a placeholder, and failure chooses which message it shows.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
internal fun BoxWithConstraintsScope.VehicleExplorerContent(
    current: VehicleScene?,
    activity: VehicleExplorerActivity, track: ProTrack,
    menu: MutableState<Boolean>, scenes: MutableState<List<VehicleScene>>,
    selectedScene: MutableState<String?>, tts: MutableState<TextToSpeech?>, failure: MutableState<Boolean>
) {
    // Compact mode starts below 620dp. For example, a maxHeight of 600dp makes the column scroll
    // and gives the model a fixed 240dp instead of a weight.
    val compact = maxHeight < 620.dp
    val scroll = rememberScrollState()
    Column(Modifier.fillMaxSize().then(if (compact) Modifier.verticalScroll(scroll) else Modifier), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Title bar with back navigation and scene switching.
        Row(Modifier.fillMaxWidth().padding(start = 4.dp, end = 12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Back closes the activity instead of moving within the screen.
            IconButton({ activity.finish() }) { Icon(Icons.Default.ArrowBack, "返回") }
            Column(Modifier.weight(1f)) {
                ProChineseText("3D 练车", color = VehicleInk, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                ProChineseText(track.label, color = VehicleMuted, style = MaterialTheme.typography.labelMedium)
            }
            Box {
                // Scene switcher; only enabled when more than one scene is available.
                TextButton(onClick = { menu.value = true }, enabled = scenes.value.size > 1) { Icon(Icons.Default.Tune, null); Text("切换车辆") }
                // Choosing a scene only writes selectedScene, closes the menu and stops any
                // speech. The current scene's item is disabled, so the same scene can't be picked
                // again.
                DropdownMenu(menu.value, onDismissRequest = { menu.value = false }) {
                    scenes.value.forEach { option -> DropdownMenuItem(text = { ProChineseText(option.zh) }, enabled = option.id != current?.id, onClick = { selectedScene.value = option.id; menu.value = false; tts.value?.stop() }) }
                }
            }
        }
        // key(current.id) throws away all remembered state below when the scene changes. Quiz,
        // selection, search, view and the loaded data therefore start fresh for each scene.
        if (current != null) key(current.id) {
            val scene = current
            // The states that the parts panel (the class VehicleExplorerContent) also reads and
            // writes are held here, each beside its delegate.
            val quizState = remember { mutableStateOf(false) }; var quiz by quizState
            // index counts quiz questions without bound. It is wrapped into the part list only
            // where shown is worked out.
            var index by remember { mutableStateOf(0) }
            // null means the shown part is not yet answered. true or false is the grade of the
            // first attempt.
            var answer by remember { mutableStateOf<Boolean?>(null) }
            val selectedState = remember { mutableStateOf<String?>(null) }; var selected by selectedState
            val dataState = remember { mutableStateOf<VehicleData?>(null) }; var data by dataState
            var modelError by remember { mutableStateOf(false) }
            val surfaceState = remember { mutableStateOf<VehicleSurface?>(null) }; var surface by surfaceState
            val isolatedState = remember { mutableStateOf(false) }; var isolated by isolatedState
            // viewId starts at the first view's id. When no view matches it, view below is null
            // and no group filter applies.
            val viewIdState = remember { mutableStateOf(scene.views.firstOrNull()?.id.orEmpty()) }; var viewId by viewIdState
            var status by remember { mutableStateOf<String?>(null) }
            val queryState = remember { mutableStateOf("") }; var query by queryState
            val categoryState = remember { mutableStateOf<String?>(null) }; var category by categoryState
            val listState = rememberLazyListState()
            val requester = remember { BringIntoViewRequester() }
            val focusState = remember { mutableStateOf(false) }; val focusActive by focusState
            // The keyboard's bottom inset is a key of the effect below, so the search field is
            // brought into view again whenever the keyboard height changes while it has focus.
            val bottom = WindowInsets.ime.getBottom(LocalDensity.current)
            val focusManager = LocalFocusManager.current
            val keyboard = LocalSoftwareKeyboardController.current
            LaunchedEffect(focusActive, compact, bottom) { if (focusActive) requester.bringIntoView() }
            val view = scene.views.firstOrNull { it.id == viewId }
            // available holds the scene's parts that have a mesh in the chosen view's groups, or
            // in any group when view is null. It stays empty until data loads and keeps the order
            // of scene.parts.
            val available = data?.meshes?.filter { view == null || it.group in view.groups }?.map { it.component }?.toSet().orEmpty().let { ids -> scene.parts.filter { it.id in ids } }
            // allParts is the same set without the view filter. It feeds searches and category
            // filters.
            val allParts = data?.meshes?.map { it.component }?.toSet().orEmpty().let { ids -> scene.parts.filter { it.id in ids } }
            val queryParts = if (query.isBlank() && category == null) available else allParts
            // coerceAtLeast(1) keeps the modulo from dividing by zero when nothing is available,
            // and getOrNull then yields null. For example, with 4 parts and index 5, 5 % 4 = 1
            // picks the second part.
            val shown = available.getOrNull(index % available.size.coerceAtLeast(1))
            // A selected id that isn't in the current view gives null here, which empties the
            // header and disables the isolate button.
            val selectedPart = available.firstOrNull { it.id == selected }
            // Handles taps on the model; in quiz mode the first tap is graded against the shown part.
            val onPick = remember(shown) {
                { id: String? ->
                    selected = id
                    // Clearing the selection also ends isolation, since nothing would be left to
                    // show alone.
                    if (id == null) isolated = false
                    // Only the first tap is graded, because answer is no longer null after it, and
                    // only while a part is being asked.
                    if (quiz && answer == null && id != null && shown != null) answer = id == shown.id
                }
            }
            // The AndroidView factory captures its callback only once, so it calls pick.value to
            // reach the latest onPick, rebuilt whenever shown changes.
            val pick = rememberUpdatedState(onPick)
            // Runs once per scene id. Clearing data first shows the spinner, and any failure in
            // load is caught, with its message kept for the error text.
            LaunchedEffect(scene.id) {
                modelError = false
                status = null
                data = null
                runCatching { withContext(Dispatchers.IO) { VehicleData.load(activity, scene.id) } }
                    .onSuccess { loaded -> data = loaded; if (scene.views.none { it.id == viewId }) viewId = scene.views.firstOrNull()?.id.orEmpty() }
                    .onFailure { problem -> status = problem.message; modelError = true }
            }
            // Selecting a part scrolls the parts list back to item 0, where the header shows the
            // selection.
            LaunchedEffect(selected) { if (selected != null) listState.animateScrollToItem(0) }
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    ProChineseText(scene.zh, color = VehicleInk, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    ProChineseText(scene.it, color = VehicleMuted, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                }
                // The count covers only the parts in the current view, not the whole scene.
                ProChineseText("${available.size} 个部位", color = VehicleBlue, style = MaterialTheme.typography.labelMedium)
            }
            // The view row appears only when the scene defines views.
            if (scene.views.isNotEmpty()) LazyRow(Modifier.fillMaxWidth(), contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Changing the view resets selection, isolation, quiz position, answer and search,
                // and recentres the camera on the chosen view.
                items(scene.views, key = { it.id }) { candidate -> FilterChip(candidate.id == viewId, { viewId = candidate.id; selected = null; isolated = false; index = 0; answer = null; query = ""; category = null; surface?.clearSelection(); surface?.isolate(false); surface?.home(); surface?.setView(candidate) }, { Text(candidate.zh) }) }
            }
            // Asks the shown part afresh: no answer, nothing chosen or shown alone, the camera home.
            val ask: () -> Unit = { answer = null; selected = null; isolated = false; surface?.clearSelection(); surface?.isolate(false); surface?.home() }
            // Unanswered, the first action shows the asked part; answered, it moves on to the next
            // part. The second action (retry) asks the same part again.
            VehicleQuizPanel(
                quiz,
                { enabled -> quiz = enabled; ask() },
                shown?.it.orEmpty(),
                answer,
                { if (answer != null) { index += 1; ask() } else if (shown != null) { answer = false; selected = shown.id; isolated = true; surface?.select(shown.id); surface?.isolate(true) } },
                ask
            )
            // In compact mode the model has a fixed 240dp, because the column scrolls. Otherwise
            // it takes the free height through weight(1f).
            Surface((if (compact) Modifier.height(240.dp) else Modifier.weight(1f)).fillMaxWidth().padding(horizontal = 12.dp), shape = RoundedCornerShape(24.dp), color = VehicleCanvasBackground, border = BorderStroke(1.dp, Color(0xFFDCE7F7))) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Copying data into a local val lets the factory lambda capture a value that
                    // is surely non-null.
                    val loaded = data
                    when {
                        // A question's link opens on its part, chosen as if tapped.
                        loaded != null -> AndroidView(factory = { context -> VehicleSurface(context, loaded, scene, view, activity.intent.getStringExtra("part")) { id -> pick.value(id) }.also { surface = it; activity.surface = it; it.takeInitialPart()?.let { id -> it.select(id); pick.value(id) } } }, modifier = Modifier.fillMaxSize())
                        // The error text is the caught exception's message, or nothing when that
                        // message is null.
                        modelError -> ProChineseText(status.orEmpty(), color = VehicleMuted)
                        else -> CircularProgressIndicator(color = VehicleBlue)
                    }
                }
            }
            // Clears both references to the surface when the scene changes or the screen leaves
            // composition, so the null-safe surface calls elsewhere do nothing instead of reaching
            // a discarded view.
            DisposableEffect(scene.id) { onDispose { surface = null; activity.surface = null } }
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // Reset clears selection and isolation in the model and in the state, and moves
                // the camera home.
                TextButton(onClick = { surface?.clearSelection(); surface?.isolate(false); surface?.home(); selected = null; isolated = false }) { Icon(Icons.Default.Home, null); Text("复位") }
                // Isolation can be switched only while a part in the current view is selected. The
                // new value is sent to the surface right after it is flipped.
                TextButton(onClick = { isolated = !isolated; surface?.isolate(isolated) }, enabled = selectedPart != null) { Text(if (isolated) "显示全部" else "单独显示") }
            }
            // The parts panel: search, the chosen part, categories and the grouped list. It is kept
            // shorter in quiz mode so the quiz controls and model keep more room.
            Surface(Modifier.fillMaxWidth().heightIn(max = if (quiz) 190.dp else 286.dp), shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp), color = Color.White) {
                // The holders passed here are the objects behind the delegates above, not copies
                // of their values. queryParts becomes the catalogue and available becomes the
                // visible parts.
                VehicleExplorerContent(focusManager, keyboard, requester, listState, selectedPart, allParts, queryParts, available, scene, quizState, queryState, focusState, tts, selectedState, isolatedState, surfaceState, categoryState, dataState, viewIdState)()
            }
        } else {
            // With no scene yet, this box takes the model's place. failure decides between the
            // read-failure message and the preparing message.
            Box((if (compact) Modifier.height(240.dp) else Modifier.weight(1f)).fillMaxWidth(), contentAlignment = Alignment.Center) {
                ProChineseText(if (failure.value) "模型资料未能读取，请返回后重试" else "正在准备离线模型…", color = VehicleMuted)
            }
        }
    }
}

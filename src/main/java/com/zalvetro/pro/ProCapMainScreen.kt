/*
 * Loads the CAP question catalog and its saved progress off the main thread, then drives every CAP
 * page from string routes held in remembered state. ProCapMainScreen shows a spinner until loading
 * ends and a note if it failed. Otherwise it hands the catalog and progress to ProCapRoutes, which
 * picks the page for the current route and owns the live progress, practice session, shown result,
 * page note and a revision counter. Pages change sessions and progress in place and then call
 * save, which bumps that revision. Reading the revision is what redraws pages and what tells the
 * rest of the app to re-read progress. Every entry name goes through open, which starts a
 * practice, moves the route, or passes the name to a feature host that replaces the whole screen
 * until it closes.
 */
package com.zalvetro.pro

import android.app.DatePickerDialog
import android.content.Context
import android.content.SharedPreferences
import android.speech.tts.TextToSpeech
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Tabs 0, 1 and 3 of the CAP KB goal: the CAP home ("hub"), the bank landing ("bank_landing") and
 * the exam landing ("exam_landing"). From there the route moves to the question list ("bank"), a
 * practice ("practice"), a running exam ("exam"), its result ("result") and the exam history
 * ("history"). Questions and the exam rule come from cap-kb.v1.json; progress is kept as the CAP
 * progress that ProPracticeProgress.capProgress reads.
 */
@Composable
internal fun ProCapMainScreen(
    contentPadding: Modifier, selectedTab: Int, track: ProTrack, onSelectTrack: (ProTrack) -> Unit,
    questions: List<ProQuestion>, learning: ProLearningBundle?, images: List<ProLearningImage>, exams: List<ProExamProfile>,
    progress: ProPracticeProgress, recordsRevision: Int, onProgressChanged: () -> Unit,
    onExamActiveChanged: (Boolean) -> Unit, onSelect: (Int) -> Unit,
) {
    val context = LocalContext.current
    // This same preferences object feeds the loader here and is handed down to ProCapRoutes, which
    // passes it on to every save.
    val prefs = remember(context) { context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE) }
    // Null means loading has not finished yet. Otherwise the Result holds either the catalog with
    // its progress or the failure, and the when below branches on exactly these three cases.
    val loaded = remember { mutableStateOf<Result<Pair<ProCapCatalog, ProCapProgress>>?>(null) }
    val categories = remember { mutableStateOf(emptyList<ProPracticeCategory>()) }
    // Keyed on Unit, so both reads run once per entry into composition, on the IO dispatcher. The
    // catalog is assigned first, so the pages can appear while categories is still the empty list.
    LaunchedEffect(Unit) {
        loaded.value = withContext(Dispatchers.IO) { loadProCapCatalog(context, prefs) }
        // The CAP categories are optional: without a category file the bank shows no topic rows.
        categories.value = withContext(Dispatchers.IO) {
            // Any failure while reading becomes an empty list, and only categories whose
            // trackCodes contain CAP_KB are kept.
            runCatching { loadPracticeCategories(context) }.getOrDefault(emptyList()).filter { ProTrack.CAP_KB in it.trackCodes }
        }
    }
    // A DisposableEffect block must return a DisposableEffectResult, so ProCapExamActiveDisposer,
    // given onExamActiveChanged, supplies the action that runs when this screen leaves
    // composition.
    DisposableEffect(Unit) { ProCapExamActiveDisposer(onExamActiveChanged) }
    // Routes outside the CAP pages (lessons, guides, the membership page) open in the feature host.
    val feature = remember { mutableStateOf<String?>(null) }
    // While a feature route is set, the host takes the whole screen and the early return skips the
    // CAP pages. ProCapRoutes then leaves composition, so its remembered route and session start
    // over once onClose clears the feature.
    feature.value?.let { route ->
        ProfileFeatureHost(
            contentPadding, questions, learning, images, exams, track, onSelectTrack, progress, recordsRevision, onExamActiveChanged, route,
            onClose = { feature.value = null }, onSelectTab = onSelect, rememberLazyListState(), onProgressChanged,
        )
        return
    }
    Box(contentPadding.fillMaxSize().background(appBackground)) {
        val result = loaded.value
        when {
            // The spinner covers the time before the IO load completes.
            result == null -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = primaryBlue)
            result.isFailure -> ProChineseText(
                "CAP 题库或学习进度暂时无法读取，原有数据已保留。",
                Modifier.align(Alignment.Center).padding(24.dp),
                profileSecondary,
                15.sp,
            )
            else -> {
                // getOrThrow cannot throw here, because the failure case was already taken by the
                // branch above.
                val (catalog, initial) = result.getOrThrow()
                // The CAP answer feedback reads the lessons (course explanations) and the learning
                // images from these.
                CompositionLocalProvider(
                    LocalProFeedbackLearning provides (learning ?: ProLearningBundle(emptyList(), emptyList())),
                    LocalProLearningImages provides images,
                ) {
                    ProCapRoutes(
                        selectedTab, track, onSelectTrack, questions, catalog, initial, categories.value, prefs, progress,
                        recordsRevision, onProgressChanged, onExamActiveChanged, onSelect, { feature.value = it },
                    )
                }
            }
        }
    }
}

/** A CAP question that a page outside the CAP pages (the word training) opens for practice there. */
internal val proCapQuestionRequest = mutableStateOf<String?>(null)

/**
 * Owns all CAP page state for one tab and maps the current route string to its page. The routes
 * are "practice", "bank", "exam", "result", "history", "exam_landing" and "bank_landing"; any
 * other route shows the home.
 */
@Composable
private fun ProCapRoutes(
    selectedTab: Int,
    track: ProTrack,
    onSelectTrack: (ProTrack) -> Unit,
    questions: List<ProQuestion>,
    catalog: ProCapCatalog,
    initial: ProCapProgress,
    categories: List<ProPracticeCategory>,
    prefs: SharedPreferences,
    progress: ProPracticeProgress,
    recordsRevision: Int,
    onProgressChanged: () -> Unit,
    onExamActiveChanged: (Boolean) -> Unit,
    onSelect: (Int) -> Unit,
    onFeature: (String) -> Unit,
) {
    val context = LocalContext.current
    val account = LocalProAccount.current
    val onboarding = remember(context) { context.getSharedPreferences("pro_onboarding", Context.MODE_PRIVATE) }
    // The progress belongs to the account it was read for (MainActivity gives each account its
    // own learning context); save writes nothing once the account differs.
    val owner = remember(context) { (context as? ProLearningContext)?.owner ?: "guest" }
    // For example, tab 1 starts on "bank_landing" and tab 3 on "exam_landing", while tab 0, 2 or
    // any other index starts on "hub". Back and page exits return to this route.
    val initialRoute = when (selectedTab) {
        1 -> "bank_landing"
        3 -> "exam_landing"
        else -> "hub"
    }
    // Keyed on selectedTab, so switching tabs resets the route to that tab's own page.
    val routeState = remember(selectedTab) { mutableStateOf(initialRoute) }
    // Seeded from the loaded progress only on the first composition. After that, the pages mutate
    // this object and save writes it.
    val progressState = remember { mutableStateOf(initial) }
    val practiceState = remember { mutableStateOf<ProCapSession?>(null) }
    val resultState = remember { mutableStateOf<ProCapHistory?>(null) }
    // An empty string means there is no note. Both capNote and the exam landing's ifEmpty treat ""
    // as absent.
    val errorState = remember { mutableStateOf("") }
    // Starts at 0, and the effect below skips 0, so onProgressChanged fires only after a real
    // save.
    val revisionState = remember { mutableIntStateOf(0) }
    val showMembershipState = remember { mutableStateOf(false) }
    // Read here so every save (which bumps the revision) recomposes the page, and the rest of
    // the app re-reads its progress.
    val revision = revisionState.intValue
    // Each new revision value relaunches the effect. The check keeps the first composition from
    // reporting a change that never happened.
    LaunchedEffect(revision) { if (revision > 0) onProgressChanged() }
    val route = routeState.value
    // Each CAP page below the tab's own page fills the window, as a practice does: the tab bar
    // hides meanwhile and shows again on the tab's page.
    val setPracticeVisible = LocalProPracticeVisibility.current
    val setFeatureVisible = LocalProFeatureVisibility.current
    // Because the effect sits inside the if, it enters composition when the route leaves the root
    // pages and is disposed when a root page returns. Moving between two non-root pages, such as
    // "bank" to "practice", keeps the same effect, so setPracticeVisible(true) runs once.
    if (route !in setOf("hub", "bank_landing", "exam_landing")) DisposableEffect(Unit) {
        setPracticeVisible(true)
        ProCapPageVisibilityDisposer(setPracticeVisible, rootPage = false, setFeatureVisible)
    }
    // Reruns on every route change. The exam flag is true only while the route is "exam", and any
    // note from the previous page is cleared.
    LaunchedEffect(route) {
        onExamActiveChanged(route == "exam")
        // A note belongs to the page that gave it.
        errorState.value = ""
    }
    // Read once per composition. The lambdas below capture this object, and since saves mutate it
    // in place, they still see the current data.
    val p = progressState.value
    val saveProgress: () -> Unit = { save(account, owner, prefs, context, progressState, errorState, revisionState) }
    // The membership page opens in the feature host.
    val onMembership: () -> Unit = {
        showMembershipState.value = false
        onFeature("membership")
    }
    // Every practice entry funnels through startPractice with its mode string. startPractice
    // receives the route and session states, so it can move the page itself.
    val start: (String) -> Unit = { mode ->
        startPractice(account, p, catalog, onMembership, showMembershipState, categories, onboarding, practiceState, owner, prefs, context, progressState, errorState, revisionState, routeState, mode)
    }
    // Every entry of the CAP pages opens through here: practice modes start a practice, CAP
    // routes move the page, "membership" opens its page. Routes of screens outside the CAP pages
    // (lessons, study team, guides) open in the feature host.
    val open: (String) -> Unit = { name ->
        when {
            // The checks run in order: membership first, then the category prefix, then the route
            // table. A name that matches none of these and is not a feature route does nothing.
            name == "membership" -> onMembership()
            // The whole name, prefix included, goes on as the mode. For example, "category:x"
            // starts a practice whose mode is "category:x".
            name.startsWith("category:") -> start(name)
            else -> ProCapMainRoute.profile(name)?.let { target ->
                if (target.mode != null) start(target.mode) else routeState.value = target.route
            } ?: name.takeIf(::isProfileFeatureRoute)?.let(onFeature)
        }
    }
    val startExam: () -> Unit = {
        if (!account.active) {
            membership(onMembership, showMembershipState)
        } else {
            // A submitted exam stays stored until a new one starts.
            if (p.sessions["exam"]?.completed == true) p.sessions.remove("exam")
            // The new session is stored in p before the route changes, so ProCapExamPage finds an
            // uncompleted "exam" session instead of falling back to the tab's page.
            p.startExam(catalog, System.currentTimeMillis())
            saveProgress()
            routeState.value = "exam"
        }
    }
    // Reading the global state here subscribes this page to it, so a request set from another
    // screen recomposes the page and relaunches the effect below.
    val request = proCapQuestionRequest.value
    LaunchedEffect(request) {
        // Null, or an id that is not in the catalog, matches no question, and the request is then
        // left untouched.
        catalog.questions.firstOrNull { it.id == request }?.let {
            // The request is cleared before the question opens, so the same request is handled
            // only once.
            proCapQuestionRequest.value = null
            openQuestion(account, it, p, onMembership, showMembershipState, catalog, practiceState, owner, prefs, context, progressState, errorState, revisionState, routeState)
        }
    }
    // Back is off on the tab's own page and during an exam, which has its own handler that asks
    // before leaving. From any other route, back returns to the tab's page; for example, "history"
    // on tab 3 goes back to "exam_landing".
    BackHandler(enabled = route != initialRoute && route != "exam") { routeState.value = initialRoute }

    // Any route not listed, including "hub", falls to the home. The home's exam action moves the
    // route to "exam_landing".
    when (route) {
        "practice" -> ProCapPracticePage(p, revisionState, practiceState, progress, saveProgress, errorState) { routeState.value = initialRoute }
        "bank" -> ProCapBankList(catalog, p, account, onMembership, owner, progressState, prefs, context, routeState, showMembershipState, practiceState, errorState, revisionState) { routeState.value = initialRoute }
        "exam" -> ProCapExamPage(p, revision, account, owner, progressState, prefs, context, routeState, resultState, errorState, revisionState, saveProgress, initialRoute)
        "result" -> {
            val shown = resultState.value
            if (shown == null) {
                // The route is reset during composition when no result is held. The next
                // composition then draws the tab's page instead of an empty screen.
                routeState.value = initialRoute
            } else {
                // Exit always goes to "hub" and selects tab 0. Restart reuses startExam, so the
                // membership check and the removal of the finished exam apply again.
                ProExamResultScreen(ProExamResultData(shown), ProTrack.CAP_KB, onExit = { routeState.value = "hub"; onSelect(0) }, onRestart = startExam)
            }
        }
        "history" -> ProCapHistoryPage(p.history.toList(), routeState, resultState) { routeState.value = initialRoute }
        "exam_landing" -> ProExamLandingPage(
            rule = ProExamLandingRule(catalog.rule.questionCount, catalog.rule.durationSeconds, catalog.rule.maxErrors),
            note = errorState.value.ifEmpty { null },
            onStart = startExam,
        ) {
            item { ProCapHistoryItem(p, routeState) }
        }
        "bank_landing" -> LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Taken once per list build, and shared by all the category rows below.
            val snapshot = progress.snapshot(ProTrack.CAP_KB)
            item { ProCapSummaryItem(catalog, p)(this) }
            // Adds an item only while a note is present.
            capNote(errorState)
            item { ProCapBankLandingCards(catalog, p, open) }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) { ProSectionTitle("题库") }
                    ProStandaloneSearchButton { routeState.value = "bank" }
                }
            }
            item { ProCapBankItem(routeState)(this) }
            item { ProCapBankRandomItem(catalog, p, open)(this) }
            item { ProCapWrongItem(p, account, onMembership, categories, onboarding, catalog, owner, progressState, prefs, context, routeState, showMembershipState, practiceState, errorState, revisionState) }
            item { ProCapFavoritesItem(p, account, onMembership, categories, onboarding, catalog, owner, progressState, prefs, context, routeState, showMembershipState, practiceState, errorState, revisionState) }
            item { ProCapExamItem(catalog, p.sessions["exam"], p, routeState, resultState) }
            item { ProCapHistoryItem(p, routeState) }
            if (categories.isNotEmpty()) {
                item { ProCapBankCountItem(categories)(this) }
                // Categories are laid out two per row. For example, 5 categories give rows of 2, 2
                // and 1, and the row is still told there are 2 columns.
                items(categories.chunked(2)) { row -> ProCategoryRow(row, 2, snapshot, open) }
            }
            item { ProCapBankTrackItem(onSelectTrack)(this) }
        }
        else -> ProCapHome(track, onSelectTrack, questions, progress, recordsRevision, revision, account, p, open, errorState) { routeState.value = "exam_landing" }
    }

    // The confirm button goes through onMembership, which hides this dialog before opening the
    // membership page in the feature host.
    if (showMembershipState.value) {
        AlertDialog(
            onDismissRequest = { showMembershipState.value = false },
            confirmButton = { TextButton(onMembership) { ProChineseText("查看会员") } },
            dismissButton = { TextButton({ showMembershipState.value = false }) { ProChineseText("以后再说") } },
            title = { ProChineseText("会员功能", fontWeight = FontWeight.Black) },
            text = { ProChineseText("CAP KB 练题与模拟考试需要开通会员。") },
        )
    }
}

/** The note a CAP action left (an empty pool, a failed save), when there is one. */
private fun LazyListScope.capNote(errorState: MutableState<String>) {
    // No item is added for an empty note, so the list has no gap when there is nothing to show.
    if (errorState.value.isNotEmpty()) {
        item { ProChineseText(errorState.value, color = errorRed, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
    }
}

/** The CAP home: goal, daily card, lessons, today's tasks, mock exam, features and study time. */
@Composable
private fun ProCapHome(
    track: ProTrack,
    onSelectTrack: (ProTrack) -> Unit,
    questions: List<ProQuestion>,
    progress: ProPracticeProgress,
    recordsRevision: Int,
    revision: Int,
    account: ProDirectAccount,
    p: ProCapProgress,
    open: (String) -> Unit,
    errorState: MutableState<String>,
    onExam: () -> Unit,
) {
    val context = LocalContext.current
    val scroll = rememberLazyListState()
    val studyPrefs = remember(context) { context.getSharedPreferences("pro_study_plan", Context.MODE_PRIVATE) }
    val onboarding = remember(context) { context.getSharedPreferences("pro_onboarding", Context.MODE_PRIVATE) }
    // The mascot is on unless onboarding stored false, and the value is read once when the home
    // first composes.
    val mascot = remember { mutableStateOf(onboarding.getBoolean("mascot_enabled", true)) }
    val showTime = remember { mutableStateOf(false) }
    // Defaults to 20 minutes, one of the three choices the settings item offers.
    val studyMinutes = remember { mutableIntStateOf(studyPrefs.getInt("minutes", 20)) }
    // Taken once when the home first composes. It serves as the base for the date picker and for
    // the exam countdown.
    val homeDay = remember { mutableStateOf(LocalDate.now()) }
    // The date is stored per track under "exam_date.<track name>". Stored text that does not parse
    // gives null, the same as having no date.
    val examDate = remember {
        mutableStateOf(studyPrefs.getString("exam_date.${track.name}", null)?.let { runCatching { LocalDate.parse(it) }.getOrNull() })
    }
    // Both values are keyed on the two revisions, so they are recomputed after a save on these
    // pages or a record change elsewhere.
    val snapshot = remember(recordsRevision, revision) { progress.snapshot(ProTrack.CAP_KB) }
    val stats = remember(recordsRevision, revision) { progress.readinessStats(ProTrack.CAP_KB, questions) }
    val passes = p.history.count { it.passed }
    // With no date set, the picker opens 30 days after homeDay. The platform picker counts months
    // from 0, hence the - 1 going in and the + 1 coming back; for example, March is shown as 2 and
    // read back as 3.
    val setDate = {
        val base = examDate.value ?: homeDay.value.plusDays(30)
        DatePickerDialog(context, { _, year, month, day ->
            val picked = LocalDate.of(year, month + 1, day)
            examDate.value = picked
            studyPrefs.edit().putString("exam_date.${track.name}", picked.toString()).apply()
        }, base.year, base.monthValue - 1, base.dayOfMonth).show()
    }
    // Each item has a stable key, so showing or hiding the access item does not shift the other
    // items' state.
    LazyColumn(
        Modifier.fillMaxSize().padding(horizontal = 20.dp),
        state = scroll,
        contentPadding = PaddingValues(top = 10.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item(key = "goal") { ProCapMainGoalSelectorItem(onSelectTrack)(this) }
        // The access card appears only for accounts that are not active.
        if (!account.active) item(key = "access") { with(ProCapHomeAccessItem(open)) { invoke() } }
        capNote(errorState)
        item(key = "daily") {
            // The recent accuracy goes into the card's accuracy slot and the strict accuracy into
            // its readiness slot. open serves as the card's start callback.
            with(ProCapHomeDailyItem(progress, ProTrack.CAP_KB, stats.accuracy(stats.recent), stats.accuracy(stats.strict), scroll, open, mascot)) { invoke() }
        }
        item(key = "easy_learn") { with(ProCapHomeEasyLearnItem(track, open)) { Content() } }
        item(key = "tasks") {
            with(ProCapHomeTaskItem(progress, ProTrack.CAP_KB, snapshot, passes, stats.accuracy(stats.strict), open, account, onExam, open, setDate, examDate, homeDay)) { Content() }
        }
        item(key = "weekly_exam") { ProCapHomeTimerItem(account, onExam, open)(this) }
        item(key = "checklist") { ProCapHomeChecklistItem(open)(this) }
        item(key = "study_title") { with(ProCapHomeStudySection(open, account)) { Content() } }
        item(key = "features") { with(ProCapHomeFeatureItem(snapshot, open, open)) { Content() } }
        item(key = "study_settings") {
            with(ProCapHomeStudySettingsItem(setDate, examDate, studyPrefs, track, showTime, studyMinutes, homeDay)) { invoke() }
        }
    }
}

/** The whole CAP bank, searchable by number, Italian stem or option. */
@Composable
private fun ProCapBankList(
    catalog: ProCapCatalog,
    p: ProCapProgress,
    account: ProDirectAccount,
    onMembership: () -> Unit,
    owner: String,
    progressState: MutableState<ProCapProgress>,
    prefs: SharedPreferences,
    context: Context,
    routeState: MutableState<String>,
    showMembershipState: MutableState<Boolean>,
    practiceState: MutableState<ProCapSession?>,
    errorState: MutableState<String>,
    revisionState: MutableIntState,
    onBack: () -> Unit,
) {
    val query = remember { mutableStateOf("") }
    val needle = normalizeSearchText(query.value.trim())
    // An empty needle keeps every question. The official number must equal the trimmed query
    // exactly, without normalizing; for example, " 12 " matches number "12". Otherwise, the
    // normalized stem plus all option texts, joined by spaces, must contain the needle.
    val rows = catalog.questions.filter { question ->
        needle.isEmpty() || question.officialNumber == query.value.trim() ||
            normalizeSearchText(question.italian + " " + question.options.joinToString(" ") { it.italian }).contains(needle)
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { ProCapPageHeader("CAP KB 题库", onBack) }
        item {
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { ProChineseText("搜索题号、题干和选项") },
            )
        }
        item { ProCapRowCountItem(rows) }
        capNote(errorState)
        items(
            count = rows.size,
            key = ProCapQuestionKeyAt({ (it as ProCapQuestion).id }, rows),
        ) { index ->
            ProCapQuestionItem(rows, account, onMembership, p, catalog, owner, progressState, prefs, context, routeState, showMembershipState, practiceState, errorState, revisionState)(this, index)
        }
    }
}

/** The exams taken, newest first; each opens its result. */
@Composable
private fun ProCapHistoryPage(history: List<ProCapHistory>, routeState: MutableState<String>, resultState: MutableState<ProCapHistory?>, onBack: () -> Unit) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { ProCapPageHeader("考试记录", onBack) }
        // The empty note is added in place of rows, since no history items follow it.
        if (history.isEmpty()) item { ProChineseText("还没有考试记录。", color = profileSecondary) }
        items(
            count = history.size,
            key = ProCapHistoryKeyAt({ (it as ProCapHistory).id }, history),
        ) { index -> ProCapHistoryItem(history, routeState, resultState)(this, index) }
    }
}

@Composable
private fun ProCapPageHeader(title: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f)) { ProHomeSectionTitle(title) }
        TextButton(onBack) { ProChineseText("返回") }
    }
}

/**
 * The running CAP exam, timed from the session's deadline; when time is up it is handed in. Exit
 * and hand-in ask first.
 */
@Composable
private fun ProCapExamPage(
    p: ProCapProgress,
    revision: Int,
    account: ProDirectAccount,
    owner: String,
    progressState: MutableState<ProCapProgress>,
    prefs: SharedPreferences,
    context: Context,
    routeState: MutableState<String>,
    resultState: MutableState<ProCapHistory?>,
    errorState: MutableState<String>,
    revisionState: MutableIntState,
    saveProgress: () -> Unit,
    initialRoute: String,
) {
    // A finished or missing exam session sends the page back to the tab's page and returns before
    // any state is remembered.
    val session = p.sessions["exam"]?.takeUnless { it.completed }
    if (session == null) {
        routeState.value = initialRoute
        return
    }
    val showSubmit = remember { mutableStateOf(false) }
    val showExit = remember { mutableStateOf(false) }
    // Whole seconds until the deadline, never below 0. For example, 90 500 ms left gives 90.
    val timeLeft = remember(session.id) { mutableIntStateOf(((session.deadline - System.currentTimeMillis()) / 1_000L).toInt().coerceAtLeast(0)) }
    // Keyed on the session id, so the loop stops if the page leaves composition. After exiting, no
    // automatic submission happens.
    LaunchedEffect(session.id) {
        while (true) {
            // Recomputed from the wall clock every pass, so delays between passes do not add up. A
            // remainder under one second counts as 0; for example, 800 ms left ends the loop.
            timeLeft.intValue = ((session.deadline - System.currentTimeMillis()) / 1_000L).toInt().coerceAtLeast(0)
            if (timeLeft.intValue == 0) break
            delay(1_000L)
        }
        // Hand-in, save and the route change run in this order, so the result page finds the
        // stored result.
        resultState.value = p.submit(session, System.currentTimeMillis())
        saveProgress()
        routeState.value = "result"
    }
    BackHandler { showExit.value = true }
    // The session changes in place; a copy per save lets the terminal see the new answers.
    val shown = remember(session.id, revision) { session.copy(answers = session.answers.toMutableMap()) }
    // Answers go into the live session, not the shown copy, and the save that follows bumps the
    // revision, which builds a fresh copy.
    ProCapExamTerminal(
        session = shown,
        timeLeft = timeLeft.intValue,
        onJump = { proCapPracticeJump(session, saveProgress, it) },
        onAnswer = { id, key ->
            session.answers[id] = key
            saveProgress()
        },
        onSubmit = { showSubmit.value = true },
        onExit = { showExit.value = true },
    )
    // The count is taken from the live session, so it includes answers given since the last copy.
    if (showSubmit.value) {
        AlertDialog(
            onDismissRequest = { showSubmit.value = false },
            confirmButton = { ProCapSubmitButton(p, session, account, owner, progressState, prefs, context, routeState, showSubmit, resultState, errorState, revisionState)() },
            dismissButton = { TextButton({ showSubmit.value = false }) { ProChineseText("继续答题") } },
            title = { ProChineseText("确定交卷？", fontWeight = FontWeight.Black) },
            text = { ProChineseText("已答 ${session.answers.size} / ${session.questions.size} 题，未答的题按答错计。") },
        )
    }
    if (showExit.value) {
        AlertDialog(
            onDismissRequest = { showExit.value = false },
            confirmButton = { ProCapExitButton(p, account, owner, progressState, prefs, context, routeState, initialRoute, showExit, errorState, revisionState)() },
            dismissButton = { TextButton({ showExit.value = false }) { ProChineseText("继续答题") } },
            title = { ProChineseText("退出考试？", fontWeight = FontWeight.Black) },
            text = { ProChineseText("退出后本次作答不会保存。") },
        )
    }
}

/**
 * One practice session: the question, the answer and its explanation, how sure the answer was,
 * the mistake reason, favourites and the way on. A right swipe goes back a question. A finished
 * session shows its summary, where wrong questions can be tried again without changing the record.
 */
@Composable
private fun ProCapPracticePage(
    p: ProCapProgress,
    revisionState: MutableIntState,
    practiceState: MutableState<ProCapSession?>,
    progress: ProPracticeProgress,
    saveProgress: () -> Unit,
    errorState: MutableState<String>,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Every save bumps the revision: the session changes in place, so reading it here is what
    // redraws the page.
    revisionState.intValue
    val session = practiceState.value
    // With no session, the page leaves at once during composition.
    if (session == null) {
        onBack()
        return
    }
    val speech = remember { mutableStateOf<TextToSpeech?>(null) }
    val ready = remember { mutableStateOf(false) }
    // One speech engine lives per context. ready turns true only when the engine reports SUCCESS,
    // and disposing shuts the engine down and clears both states.
    DisposableEffect(context) {
        val engine = TextToSpeech(context) { status -> ready.value = status == TextToSpeech.SUCCESS }
        speech.value = engine
        onDispose {
            engine.shutdown()
            speech.value = null
            ready.value = false
        }
    }
    // Keyed on the session id, so a new session starts with no retry open.
    val retryQuestion = remember(session.id) { mutableStateOf<ProCapQuestion?>(null) }
    val retrying = retryQuestion.value
    if (retrying != null) {
        // A fresh empty answer is kept per retried question. Practicing it this way changes
        // neither the session nor the record.
        val answer = remember(retrying.id) { mutableStateOf<String?>(null) }
        BackHandler { retryQuestion.value = null }
        ProCapPracticeRetryContent(retrying, answer, context) { retryQuestion.value = null }
        return
    }
    // Daily rounds are recognized only by the "daily:" mode prefix.
    val isDaily = session.mode.startsWith("daily:")
    if (session.completed) {
        ProCapPracticeSummary(p, session, isDaily, practiceState, saveProgress, { retryQuestion.value = it }, onBack)
        return
    }
    // The index is clamped into range. For example, a stored index of 12 with 10 questions shows
    // question 10.
    val index = session.index.coerceIn(session.questions.indices)
    val q = session.questions[index]
    val selected = session.answers[q.id]
    // These four states are keyed on the session and index, so they reset on every move to another
    // question.
    val pending = remember(session.id, index) { mutableStateOf<String?>(null) }
    val retryingNow = remember(session.id, index) { mutableStateOf(false) }
    val retryAnswer = remember(session.id, index) { mutableStateOf<String?>(null) }
    val freshAnswer = remember(session.id, index) { mutableStateOf(false) }
    // These three are keyed on the question id instead, so they follow the question rather than
    // its position.
    val reason = remember(q.id) { mutableStateOf("") }
    val showingTeacher = remember(q.id) { mutableStateOf(false) }
    val showingReport = remember(q.id) { mutableStateOf(false) }
    // The swipe handler restarts for each question, so it always sees the current index.
    LazyColumn(
        Modifier.fillMaxSize().pointerInput(session.id, index) { dragSwipeToPrevious(index, session, saveProgress) },
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onBack) { ProChineseText("退出练习") }
                Box(Modifier.weight(1f))
                ProChineseText("${index + 1} / ${session.questions.size}", color = profileSecondary, fontWeight = FontWeight.Bold)
            }
        }
        item { ProCapPracticeItem(isDaily, session, q, context, speech, ready, selected, pending) }
        capNote(errorState)
        // No stored answer yet. The retry button appears only once a pending choice exists.
        if (selected == null) {
            item {
                AnimatedVisibility(pending.value != null) {
                    ProCapRetryButtonItem(pending, retryingNow, retryAnswer, freshAnswer, context, p, session, q, saveProgress)(this)
                }
            }
        } else {
            val correct = selected == q.correctOptionKey
            // With no stored mark, the feedback gets the first of the three marks offered below.
            item { ProCapFeedbackItem(q, selected, isDaily, p.confidence[q.id] ?: "确定会了")(this) }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    val mark = ProCapConfidenceFunction(p, q, session, saveProgress)
                    listOf("确定会了", "蒙的", "不确定").forEach { value ->
                        TextButton({ mark(value) }) {
                            // Only the stored mark is shown in blue.
                            ProChineseText(value, color = if (p.confidence[q.id] == value) primaryBlue else profileSecondary, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
            // A mistake reason is asked for only after a wrong answer.
            if (!correct) item { ProCapMistakeReasonItem(progress, q, reason)(this) }
            item { ProCapTeacherItem(q, correct, selected, showingTeacher)(this) }
            item { ProCapReportButtonItem(q, showingReport)(this) }
            item {
                TextButton({
                    // remove returns false when the id was absent, and only then is it added, so
                    // each tap toggles. The save bumps the revision, which redraws the star.
                    if (!p.favorites.remove(q.id)) p.favorites += q.id
                    saveProgress()
                }) { ProChineseText(if (q.id in p.favorites) "★ 已收藏" else "☆ 收藏本题", color = primaryBlue) }
            }
            item {
                Button(ProCapNextFunction(index, session, saveProgress) {}, Modifier.fillMaxWidth()) {
                    ProCapNextButtonLabel(isDaily, index, session, correct)(this)
                }
            }
        }
    }
}

/** The end of a session: the score, the wrong questions to try again, and for the day's round its review. */
@Composable
private fun ProCapPracticeSummary(
    p: ProCapProgress,
    session: ProCapSession,
    isDaily: Boolean,
    practiceState: MutableState<ProCapSession?>,
    saveProgress: () -> Unit,
    onRetry: (ProCapQuestion) -> Unit,
    onBack: () -> Unit,
) {
    // Unanswered questions count as not correct.
    val correct = session.questions.count { session.answers[it.id] == it.correctOptionKey }
    // Unanswered questions are left out of the retry list. For example, with 10 questions, 7
    // right, 2 wrong and 1 skipped, the page shows 7 / 10 with two retry rows.
    val wrong = session.questions.filter { it.id in session.answers && session.answers[it.id] != it.correctOptionKey }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                ProChineseText("本组完成", color = profileText, fontSize = 26.sp, fontWeight = FontWeight.Black)
                ProChineseText("答对 $correct / ${session.questions.size} 题", color = profileSecondary, fontSize = 15.sp)
            }
        }
        if (wrong.isNotEmpty()) item { ProSectionTitle("二刷错题") }
        items(wrong, key = { it.id }) { question ->
            CapCard {
                ProChineseText("题号 ${question.officialNumber}", color = textBlue, fontWeight = FontWeight.Bold)
                ProChineseText(question.italian, color = profileText)
                TextButton({ onRetry(question) }) { ProChineseText("再做一次") }
            }
        }
        if (isDaily) {
            item {
                CapAction("复习本轮错题与不确定的题", "${p.reviewIds(session).size} 道") {
                    // A null review leaves the current session in place and skips the save.
                    p.review(session, System.currentTimeMillis())?.let {
                        practiceState.value = it
                        saveProgress()
                    }
                }
            }
            item {
                CapAction("再练一轮", "同一组题重新作答") {
                    // As with review, a null result changes nothing. Otherwise the same questions
                    // start over as the active session.
                    p.restartDaily(session, System.currentTimeMillis())?.let {
                        practiceState.value = it
                        saveProgress()
                    }
                }
            }
        }
        item { Button(onBack, Modifier.fillMaxWidth()) { ProChineseText("完成", fontWeight = FontWeight.Black) } }
    }
}

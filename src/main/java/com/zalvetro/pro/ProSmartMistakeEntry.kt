/*
 * Builds a per-track catalog of mistake questions and shows the entry screen for reviewing them.
 * loadMistakeCatalog picks the track's questions, marks those currently wrong and attaches an
 * analysis report. ProSmartMistakeEntry runs that load on the IO dispatcher and shows a spinner,
 * or an error with a retry button, until the catalog exists. Once loaded, it shows either the
 * high-frequency screen or the smart review screen. Both screens share the global wrong-answer
 * stats state and open practice through the same callback.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.security.NoSuchAlgorithmException
import org.json.JSONException

/**
 * Reads assets and shared preferences with blocking calls, so callers run it off the main thread,
 * as ProSmartMistakeEntry does. In both branches a question counts as currently wrong only if its
 * id is in the snapshot's wrong ids and its stored signature is compatible with its present
 * signature.
 */
@Throws(IOException::class, NoSuchAlgorithmException::class, JSONException::class)
fun loadMistakeCatalog(
    context: Context,
    track: ProTrack,
    questions: List<ProQuestion>,
    progress: ProPracticeProgress,
): ProMistakeCatalog {
    val snapshot = progress.snapshot(track)
    val preferences = context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
    val mistakeQuestions: List<ProMistakeQuestion>
    val currentWrong: Set<String>
    // For CAP_KB the questions come from the bundled asset, and the questions parameter is
    // ignored. These entries have an empty Chinese text and no category or image. Their stored
    // signatures come from CAP progress events rather than snapshot reviews.
    if (track == ProTrack.CAP_KB) {
        val catalog = context.assets.open("cap-kb.v1.json").bufferedReader().use { ProCapCatalog.decode(it.readText()) }
        mistakeQuestions = catalog.questions.map {
            ProMistakeQuestion(it.id, it.italian, "", null, null, it.correctOptionKey, it.signature, it.options)
        }
        // associateBy keeps the last event listed for any id that appears more than once.
        val capEventsById = ProCapProgress(preferences.getString("cap_kb.v1", null)).events
            .associateBy { it.optString("id") }
        currentWrong = mistakeQuestions.filter {
            it.id in snapshot.wrongIds &&
                ProMistakeIntelligence.signatureCompatible(capEventsById[it.id]?.optString("signature"), it.signature)
        }.mapTo(mutableSetOf()) { it.id }
    } else {
        val tracks = track.learningTracks()
        // The first category (by position) that lists a question gives its title.
        val categoriesById = loadPracticeCategories(context)
            .filter { category -> category.trackCodes.any(tracks::contains) }
            .sortedBy { it.position }
            .flatMap { category ->
                val title = category.titleZh.ifBlank { category.titleIt }
                // The Chinese title is used, falling back to the Italian one when it is blank. For
                // example, a question listed in categories at positions 2 and 5 takes the title
                // from position 2, because the sort runs before distinctBy.
                category.questionIds.map { it to title }
            }
            .distinctBy { it.first }
            .associateBy({ it.first }, { it.second })
        // A question is included when any of its tracks is among this track's learning tracks.
        val matching = questions.filter { question -> question.tracks.any(tracks::contains) }
        mistakeQuestions = matching.map { question ->
            ProMistakeQuestion(
                question.id, question.italian, question.chinese ?: "",
                categoriesById[question.id], question.imagePath, question.answer.toString(),
                signature = question.mistakeSignature(),
            )
        }
        currentWrong = mistakeQuestions.filter {
            it.id in snapshot.wrongIds &&
                ProMistakeIntelligence.signatureCompatible(
                    snapshot.reviews[it.id]?.optString("signature"), it.signature,
                )
        }.mapTo(mutableSetOf()) { it.id }
    }
    // Only questions with a recorded error reason appear in the reason map.
    val report = ProMistakeIntelligence.report(
        mistakeQuestions,
        currentWrong,
        mistakeQuestions.mapNotNull { question -> progress.errorReason(track, question.id)?.let { question.id to it } }.toMap(),
    )
    return ProMistakeCatalog(mistakeQuestions, report)
}

@Composable
internal fun ProSmartMistakeEntry(
    track: ProTrack,
    questions: List<ProQuestion>,
    progress: ProPracticeProgress,
    refreshKey: Int,
    highFrequencyView: Boolean,
    listState: LazyListState,
    onBack: () -> Unit,
    onOpenRadar: () -> Unit,
    onPractice: (ProSubsetPracticeRequest) -> Unit,
    modifier: Modifier = Modifier,
) {
    val appContext = LocalContext.current.applicationContext
    val account = LocalProAccount.current
    val userId = account.userID
    // Incrementing this counter re-runs the load effect and backs the retry button. Like the
    // states below it, it starts fresh when the context or track changes.
    val localReloadKey = remember(appContext, track) { mutableIntStateOf(0) }
    val loadError = remember(appContext, track) { mutableStateOf<String?>(null) }
    val catalog = remember(appContext, track) { mutableStateOf<ProMistakeCatalog?>(null) }
    val globalStats = remember(appContext, track) { mutableStateOf(emptyList<ProGlobalWrongStat>()) }
    val globalLoading = remember(appContext, track) { mutableStateOf(false) }
    val globalError = remember(appContext, track) { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // The previous catalog stays on screen during a reload; it is replaced only on success or
    // cleared on failure.
    LaunchedEffect(appContext, track, refreshKey, localReloadKey.intValue) {
        loadError.value = null
        // runCatching turns any exception from the load into a failure, not just the declared
        // ones.
        val loaded = withContext(Dispatchers.IO) {
            runCatching { loadMistakeCatalog(appContext, track, questions, progress) }
        }
        loaded.onSuccess { catalog.value = it }
            .onFailure {
                catalog.value = null
                loadError.value = "暂时无法读取当前题库和错题，原有学习记录已保留。"
            }
    }

    fun refreshGlobalMistakes() {
        // This guard stops a second request while one is in flight. It also keeps the fetch from
        // running before a catalog exists, since decoding needs the catalog's questions.
        if (globalLoading.value || catalog.value == null) return
        scope.launch {
            globalLoading.value = true
            globalError.value = null
            val result = runCatching {
                val response = account.api("/api/stats/wrong?goal=${track.name}")
                // Decoding maps the server's stats onto the questions in the loaded catalog.
                ProGlobalWrongStat.decode(response, track, catalog.value!!.questions)
            }
            // Results are dropped if another account signed in while loading.
            if (account.userID == userId) {
                result.onSuccess { globalStats.value = it }
                    .onFailure {
                        globalStats.value = emptyList()
                        globalError.value = "暂时无法读取 Pro 全站榜，请稍后重试。"
                    }
            }
            // Loading is cleared even when the results are dropped, so a later refresh can still
            // run.
            globalLoading.value = false
        }
    }

    fun practice(title: String, questions: List<ProMistakeQuestion>) {
        // make can return null, and in that case no practice is opened.
        ProSubsetPracticeRequest.make(track, title, questions)?.let(onPractice)
    }

    val currentCatalog = catalog.value
    if (currentCatalog == null) {
        Column(
            modifier = modifier.fillMaxSize().background(appBackground).padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // An error takes the spinner's place. Retrying clears the error, so the spinner shows
            // again while the load runs.
            loadError.value?.let {
                ProChineseText(it, color = profileText)
                Button(onClick = { localReloadKey.intValue += 1 }) { ProChineseText("重新读取") }
            } ?: CircularProgressIndicator(color = PrimaryBlue)
            TextButton(onClick = onBack) { ProChineseText("返回") }
        }
    } else if (highFrequencyView) {
        // Fetches global stats on entry and whenever the question list changes; the guard in
        // refreshGlobalMistakes skips calls that overlap.
        LaunchedEffect(currentCatalog.questions) { refreshGlobalMistakes() }
        ProHighFrequencyMistakesScreen(
            questions = currentCatalog.questions,
            globalStats = globalStats.value,
            loading = globalLoading.value,
            error = globalError.value,
            onBack = onBack,
            onRefresh = ::refreshGlobalMistakes,
            onOpenQuestions = ::practice,
            listState = listState,
            modifier = modifier,
        )
    } else {
        // This screen never starts a fetch itself. It shows whatever global stats are already
        // loaded and refreshes them only through onRefreshGlobal.
        ProSmartMistakeReviewScreen(
            questions = currentCatalog.questions,
            report = currentCatalog.report,
            globalStats = globalStats.value,
            globalLoading = globalLoading.value,
            radarMessage = globalError.value,
            onBack = onBack,
            onRefreshGlobal = ::refreshGlobalMistakes,
            onOpenQuestions = ::practice,
            onOpenHighFrequency = onOpenRadar,
            listState = listState,
            modifier = modifier,
        )
    }
}

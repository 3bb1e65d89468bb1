/*
 * Loads a goal's verified patterns once into the shared ProPatternStudyState, then filters them by
 * answer side, category, search text and mastery into pattern cards and a practice entry. Loading
 * runs on the IO dispatcher inside a LaunchedEffect keyed on context, track and a retry counter. A
 * failed load shows a retry button that bumps the counter. Mastered ids live in per-track
 * SharedPreferences and a state mirror, which one toggle updates together. The card and label
 * helpers draw one pattern or the practice button from values passed down, and report taps through
 * toggleMastery and onPractice.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

val PatternSoftGreen = Color(0xFFE6F7F5)

/**
 * Must-be-true / must-be-false pattern words ("必对必错技巧词"): the verified patterns of the goal,
 * picked by answer, searched, marked mastered, and practised through their official questions.
 */
@Composable
internal fun ProVerifiedPatternStudy(
    questions: List<ProQuestion>,
    track: ProTrack,
    state: ProPatternStudyState,
    onBack: () -> Unit,
    onPractice: (ProPatternPracticeRequest) -> Unit,
) {
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val cap = track == ProTrack.CAP_KB
    val tts = rememberProVocabularySpeech()
    // The file name carries the track name, so for CAP_KB it is "pro_verified_patterns.CAP_KB" and
    // mastery marks stay within one goal.
    val preferences = remember(context, track) { context.getSharedPreferences("pro_verified_patterns.${track.name}", Context.MODE_PRIVATE) }
    // A stored set is read once per preferences instance. orEmpty covers a null result, and toSet
    // gives the state its own copy rather than the set the preferences returned.
    val masteredIDs = remember(preferences) { mutableStateOf(preferences.getStringSet("mastered_ids", emptySet()).orEmpty().toSet()) }
    // The counter is remembered per context and track, so switching goals starts it again at zero.
    val retry = remember(context, track) { mutableIntStateOf(0) }
    LaunchedEffect(context, track, retry.intValue) {
        // Patterns already held in the state are not loaded again. A retry bump only reruns the
        // load while patterns are still null.
        if (state.patterns != null) return@LaunchedEffect
        // Clearing the flag first makes the screen show the spinner instead of the retry button
        // while the new attempt runs.
        state.failed = false
        // A question is kept when any of its tracks is among the learning tracks of the chosen
        // goal.
        val visible = questions.filter { question -> question.tracks.any { it in learningTracks(track) } }
        state.sourceQuestions = visible
        val result = withContext(Dispatchers.IO) { loadProVerifiedPatterns(context, track, visible) }
        result.onSuccess { (count, patterns) ->
            state.questionCount = count
            state.patterns = patterns
        }
        // This is set whatever the outcome. A failure leaves patterns null and failed true, which
        // shows the retry button below.
        state.failed = result.isFailure
    }
    // Each tap builds a new set, removing the id if present or adding it, and writes the whole set
    // back asynchronously with apply.
    val toggleMastery: (String) -> Unit = { id ->
        masteredIDs.value = if (id in masteredIDs.value) masteredIDs.value - id else masteredIDs.value + id
        preferences.edit().putStringSet("mastered_ids", masteredIDs.value).apply()
    }

    Column(Modifier.fillMaxSize().background(appBackground).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().height(66.dp).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onBack, content = `ComposableSingletons$ProVerifiedPatternStudyKt`.`lambda-1`)
            ProChineseText(if (cap) "CAP 选项表达" else "必对必错技巧词", Modifier.weight(1f), color = profileText, fontSize = 20.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
            Spacer(Modifier.size(48.dp))
        }
        val patterns = state.patterns
        if (patterns == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                if (state.failed) TextButton({ retry.intValue += 1 }, content = `ComposableSingletons$ProVerifiedPatternStudyKt`.`lambda-2`)
                else CircularProgressIndicator(color = primaryBlue)
            }
            // Without patterns, the search, filters and list are skipped entirely.
            return@Column
        }
        // A pattern must match the chosen answer side. A null category means every category, so
        // with selectedAnswer true and no category all true-side patterns pass.
        val directionPatterns = patterns.filter { pattern ->
            pattern.correctAnswer == state.selectedAnswer && state.selectedCategory.let { it == null || it == pattern.category }
        }
        // A blank query keeps every pattern. Phrases are compared after the same normalize call,
        // while the Chinese hint is matched against the raw search text, only trimmed.
        val query = ProVerifiedPatternCatalog.normalize(state.searchText)
        val visiblePatterns = directionPatterns.filter { pattern ->
            (query.isBlank() || ProVerifiedPatternCatalog.normalize(pattern.phrase).contains(query) || pattern.chineseHint.contains(state.searchText.trim())) &&
                (!state.showsOnlyUnmastered || pattern.id !in masteredIDs.value)
        }
        // These are the question ids of all visible patterns, without repeats, in first-seen
        // order. Patterns holding [q1, q2] and [q2, q3] give [q1, q2, q3], so three questions.
        val visibleQuestions = visiblePatterns.flatMap { it.questionIDs }.distinct()
        LazyColumn(contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { ProVerifiedPatternStudyItemContent(cap, state) }
            item { ProVerifiedPatternStudyCategoryItem(state, state, cap) }
            item { ProVerifiedPatternStudySearch(state) }
            // The header receives the side's patterns before the search and mastery filters, so
            // its figures do not shrink while searching.
            item { ProVerifiedPatternStudyHeader(state, cap, directionPatterns, masteredIDs, state) }
            // The keys are pattern ids, so ids must be unique within the list.
            items(visiblePatterns.size, key = { visiblePatterns[it].id }) { index ->
                ProVerifiedPatternListItem(visiblePatterns, index, masteredIDs, cap, tts, tts.ready, toggleMastery, onPractice)
            }
            // The practice entry appears only when the visible patterns cover at least one
            // question.
            if (visibleQuestions.isNotEmpty()) {
                item { ProVerifiedPatternStudyPracticeItem(visiblePatterns, visibleQuestions, state, cap, onPractice) }
            }
        }
    }
}

/** One side of the answer picker: its label, strong while chosen, over what the side collects. */
@Composable
internal fun ProVerifiedPatternStudyAnswerContent(label: String, accent: Color, strong: Boolean, cap: Boolean) {
    Column(Modifier.fillMaxWidth().padding(vertical = 10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The label takes the accent colour only while its side is chosen.
        ProChineseText(label, color = if (strong) accent else profileSecondary, fontSize = 16.sp, fontWeight = FontWeight.Black)
        ProChineseText(if (cap) "CAP 选项表达" else "Vero / Falso 短语", color = profileSecondary, fontSize = 11.sp)
    }
}

/** Label of the practice button: how many official questions the visible patterns cover. */
@Composable
internal fun RowScope.PracticeButtonLabel(questionIDs: List<String>) {
    ProChineseText("练习相关真题（${questionIDs.size} 题）", fontWeight = FontWeight.Black)
}

/** Body of one pattern card: phrase with its voice, Chinese hint, memory tip, mastery and practice. */
@Composable
internal fun ProVerifiedPatternCardContent(
    pattern: ProVerifiedPattern,
    cap: Boolean,
    accent: Color,
    tts: ProVocabularySpeech,
    ttsReady: Boolean,
    toggleMastery: (String) -> Unit,
    onPractice: (ProPatternPracticeRequest) -> Unit,
    mastered: Boolean,
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ProChineseText(pattern.phrase, Modifier.weight(1f), color = accent, fontSize = 18.sp, fontWeight = FontWeight.Black)
            // The speaker stays disabled until the speech engine reports ready.
            IconButton(onClick = { tts.speak(pattern.phrase) }, enabled = ttsReady) {
                ProChineseIcon(Icons.AutoMirrored.Rounded.VolumeUp, "朗读", tint = accent)
            }
        }
        ProChineseText(pattern.chineseHint, color = profileText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        ProChineseText(pattern.memoryTip, color = profileSecondary, fontSize = 13.sp)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // correctAnswer and cap together choose one of four labels.
            ProChineseText(
                if (pattern.correctAnswer) (if (cap) "正确选项" else "必对 VERO") else (if (cap) "干扰选项" else "必错 FALSO"),
                Modifier.weight(1f),
                color = accent,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            // The button label shows the mastered flag passed in by the list, which follows the
            // shared mastered-id state.
            TextButton({ toggleMastery(pattern.id) }) { ProChineseText(if (mastered) "已掌握" else "标记掌握") }
            // A practice request for one pattern carries that pattern's id, its question ids and
            // its phrase.
            TextButton({ onPractice(ProPatternPracticeRequest(listOf(pattern.id), pattern.questionIDs, pattern.phrase)) }) {
                ProChineseText("练 ${pattern.questionIDs.size} 题")
            }
        }
    }
}

/*
 * Builds the pre-exam sprint plan screen for one track. It loads its data off the main thread and
 * shows a loading or error view until the data is ready. The CAP_KB track reads its catalog from a
 * bundled asset and its progress from a stored JSON string. Every other track derives metrics,
 * mock-exam attempts and exam descriptions from the question list, the profiles and the practice
 * progress passed in. The days until the saved exam date are computed on every recomposition,
 * separately from the load.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun ProSprintPlanEntry(
    questions: List<ProQuestion>,
    learning: ProLearningBundle,
    profiles: List<ProExamProfile>,
    track: ProTrack,
    progress: ProPracticeProgress,
    reloadKey: Int,
    onDaily: () -> Unit,
    onWrong: () -> Unit,
    onNoChinese: () -> Unit,
    onExam: () -> Unit,
    onSmartMistakes: () -> Unit,
    onKeywords: () -> Unit,
    onQuickLook: () -> Unit,
    onBible: () -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current.applicationContext
    // Retry and load are both keyed on context and track, so switching tracks resets the retry
    // count and clears the loaded result, which brings back the spinner.
    var retry by remember(context, track) { mutableIntStateOf(0) }
    val load = remember(context, track) { mutableStateOf<Result<ProSprintState>?>(null) }
    // The exam date is read on every recomposition; days is null when no date is stored or it
    // fails to parse, and negative once the date has passed (a date ten days ahead gives 10).
    val examDate = context.getSharedPreferences("pro_study_plan", Context.MODE_PRIVATE)
        .getString("exam_date.${track.name}", null)
    val examDays = examDate?.let { runCatching { ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(it)).toInt() }.getOrNull() }
    // Incrementing retry or changing reloadKey restarts the load; the previous result stays
    // visible until the new one replaces it.
    LaunchedEffect(context, track, reloadKey, retry) {
        load.value = withContext(Dispatchers.IO) {
            // Any exception in either branch, including asset or JSON errors, becomes a failed
            // Result instead of crashing the composition.
            runCatching {
                if (track == ProTrack.CAP_KB) {
                    val catalog = ProCapCatalog.decode(
                        context.assets.open("cap-kb.v1.json").bufferedReader().use { it.readText() }
                    )
                    val capProgress = ProCapProgress(
                        context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
                            .getString("cap_kb.v1", null)
                    )
                    capProgress.validate(catalog)
                    proSprintCapState(catalog, capProgress, System.currentTimeMillis(), LocalDate.now().toString())
                } else {
                    val tracks = learningTracks(track)
                    // Scope is every question tagged with at least one of the track's learning
                    // tracks, and seen and wrong ids are intersected with it so other tracks'
                    // history isn't counted.
                    val scopeIds = questions.filter { question -> question.tracks.any { scope -> scope in tracks } }
                        .map(ProQuestion::id).toSet()
                    val snapshot = progress.snapshot(track)
                    val strict = progress.strictStats(track, questions)
                    val recent = progress.recentStats(track, questions, Int.MAX_VALUE)
                    // Profiles whose target tracks exactly equal this track's set come first, then
                    // larger question counts; for example, 100 questions and 2700 seconds gives
                    // "100 题·45 分钟", and identical strings are merged.
                    val matching = profiles.filter { it.matches(track) }.sortedWith(
                        compareByDescending<ProExamProfile> { it.targetTracks.toSet() == tracks }
                            .thenByDescending { it.questionCount })
                    ProSprintState(
                        ProSprintMetrics(
                            scopeIds.size,
                            snapshot.seenIds.intersect(scopeIds),
                            snapshot.wrongIds.intersect(scopeIds),
                            recent.accuracy,
                            progress.dailyCompleted(track),
                            strict.count,
                            strict.accuracy,
                            progress.dailyTarget(track)
                        ),
                        ProSprintExams(progress.mockHistory(track).map { ProSprintAttempt(it.mistakeCount, it.passed, it.questionCount) }),
                        matching.map { "${it.questionCount} 题·${it.durationSeconds / 60} 分钟，最多错 ${it.maxErrors} 题" }
                            .distinct().joinToString("；"),
                        "${learning.lessons.count { it.track in tracks }} 节当前驾照课程与对应原题"
                    )
                }
            }
        }
    }
    // A failed result also yields null here, so the fallback column handles both loading and
    // error.
    val state = load.value?.getOrNull()
    if (state == null) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            TextButton(onClick = onBack) { Text("返回") }
            ProChineseText("考前计划")
            // This is true only once a load has finished and failed; a null result means loading
            // is still in progress.
            if (load.value?.isFailure == true) {
                ProChineseText("题库或学习记录暂时无法读取，原有记录已保留。")
                Button(onClick = { retry++ }) { Text("重试") }
            } else {
                CircularProgressIndicator()
            }
        }
    } else {
        ProSprintPlanScreen(
            state.progress,
            state.exams,
            examDays,
            state.examDescription,
            state.learningDescription,
            onDaily,
            onWrong,
            onNoChinese,
            onExam,
            onSmartMistakes,
            onKeywords,
            onQuickLook,
            onBible,
            onBack
        )
    }
}

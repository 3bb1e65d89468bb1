/*
 * Runs the mock exam as a state machine over ProMockPhase, with all local state keyed by the
 * track. Every change to the running exam goes through save, which keeps the in-memory checkpoint
 * and the stored one in step. While the phase is ACTIVE, a coroutine recomputes the time left from
 * the saved deadline and calls submit when it reaches zero. submit records the answers, clears the
 * checkpoint and rebuilds the result from the mock history entry with the same id. A missing exam
 * or result sends the phase back to LANDING.
 */
package com.zalvetro.pro

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import java.util.UUID
import kotlinx.coroutines.delay

/**
 * Tab 3, the mock exam: pick an exam profile (and confirm the qualification it asks for), answer a
 * timed exam drawn from the goal's questions, then see the result, which goes to the mock history.
 * An unfinished exam is saved on every answer and resumed when the tab opens again.
 */
@Composable
fun MockScreen(
    modifier: Modifier,
    questions: List<ProQuestion>,
    images: List<ProLearningImage>,
    exams: List<ProExamProfile>,
    track: ProTrack,
    selectTrack: (ProTrack) -> Unit,
    progress: ProPracticeProgress,
    onProgressChanged: () -> Unit,
    onExamActiveChanged: (Boolean) -> Unit,
    onHome: () -> Unit,
) {
    // A checkpoint that is already submitted counts as no exam, so the landing page shows instead
    // of a finished exam.
    var exam by remember(track) { mutableStateOf(progress.restoreExam(track, exams, questions)?.takeUnless { it.submitted }) }
    var phase by remember(track) { mutableStateOf(if (exam != null) ProMockPhase.ACTIVE else ProMockPhase.LANDING) }
    // This is also keyed on exams, so a new profile list resets the choice. It is null when the
    // list is empty, and start then does nothing.
    var profile by remember(track, exams) { mutableStateOf(exam?.profile ?: exams.firstOrNull()) }
    var qualified by remember(track) { mutableStateOf(false) }
    var note by remember(track) { mutableStateOf<String?>(if (exams.isEmpty()) "这个学习目标暂时没有官方模拟考试。" else null) }
    var result by remember(track) { mutableStateOf<ProExamResultData?>(null) }
    // This is only a starting value; once the exam is active, the ticker replaces it with a value
    // computed from the deadline.
    var timeLeft by remember(track) { mutableStateOf(exam?.remaining ?: 0) }
    // Each question's official category, which the result's report names.
    val context = LocalContext.current
    // If the lookup fails, the map is empty, so the exam still runs and the report simply has no
    // category names.
    val categories = remember(track, questions) {
        runCatching { practiceCategoryTitles(context, track, questions.map { it.id }.toSet()) }.getOrDefault(emptyMap())
    }

    // The bottom bar hides while an exam runs and while its result, which fills the window, shows.
    LaunchedEffect(phase) { onExamActiveChanged(phase != ProMockPhase.LANDING) }
    // When the tab leaves the composition, the exam is reported inactive, so the bottom bar comes
    // back.
    DisposableEffect(Unit) { onDispose { onExamActiveChanged(false) } }

    // Passing null clears both the running exam and its stored checkpoint.
    fun save(checkpoint: ProPracticeProgress.ExamCheckpoint?) {
        exam = checkpoint
        progress.saveExam(track, checkpoint)
    }

    fun start() {
        val chosen = profile ?: return
        // makeQuestionSet gives null when the goal has too few questions; the note then explains
        // this and the phase stays unchanged.
        val drawn = chosen.makeQuestionSet(questions)
        if (drawn == null) {
            note = "题量不够组成这场模拟考试。"
            return
        }
        // For example, a 1800 s profile sets the deadline to now + 1,800,000 ms.
        val deadline = System.currentTimeMillis() + chosen.durationSeconds * 1_000L
        // A new exam gets a fresh random id, no answers, the first question, and the full duration
        // as its remaining time.
        save(ProPracticeProgress.ExamCheckpoint(UUID.randomUUID().toString(), chosen, drawn, emptyMap(), 0, deadline, chosen.durationSeconds, false))
        timeLeft = chosen.durationSeconds
        note = null
        phase = ProMockPhase.ACTIVE
    }

    fun submit() {
        val current = exam ?: return
        // Unanswered questions are paired with null.
        val answers = current.questions.map { it to current.answers[it.id] }
        // For example, a duration of 1800 s with 600 s left gives 1200 s used; the value is
        // clamped to 0..duration.
        val used = (current.profile.durationSeconds - timeLeft).coerceIn(0, current.profile.durationSeconds)
        progress.recordExamAnswers(track, current.profile, answers, used, current.id, categories)
        // The checkpoint is cleared before the history lookup, so reopening the tab does not
        // resume an exam that has been recorded.
        save(null)
        val entry = progress.mockHistory(track).firstOrNull { it.id == current.id }
        result = entry?.let { ProExamResultData(it, answers.map { (question, selected) -> ProExamAnswerSnapshot.from(question, selected, categories[question.id]) }) }
        // If no history entry carries the checkpoint's id, no result can be shown and the landing
        // page opens.
        phase = if (result != null) ProMockPhase.RESULT else ProMockPhase.LANDING
        onProgressChanged()
    }

    when (phase) {
        ProMockPhase.ACTIVE -> {
            val current = exam
            if (current == null) {
                // Changing the phase triggers a recomposition that shows the landing page; the
                // return skips the rest of this frame.
                phase = ProMockPhase.LANDING
                return
            }
            // The clock runs from the saved deadline, so leaving and coming back does not stop it.
            LaunchedEffect(current.id) {
                while (true) {
                    // Integer division rounds down, e.g. 90,500 ms left gives 90 s. The effect is
                    // keyed by the exam id, so a new exam restarts the ticker, and leaving the
                    // ACTIVE branch cancels it.
                    timeLeft = ((current.deadline - System.currentTimeMillis()) / 1_000L).toInt().coerceAtLeast(0)
                    if (timeLeft == 0) break
                    delay(1_000L)
                }
                submit()
            }
            // The empty handler swallows system back, so an exam ends only through submit, exit or
            // the timer.
            BackHandler { }
            // Each jump or answer saves a copy with the current timeLeft as remaining, so the
            // stored checkpoint can be resumed; exit clears it.
            ProExamTerminal(
                profile = current.profile,
                licenseName = track.label,
                questions = current.questions,
                currentIndex = current.index,
                timeLeft = timeLeft,
                answers = current.answers,
                onJump = { index -> exam?.let { save(it.copy(index = index, remaining = timeLeft)) } },
                onAnswer = { id, value -> exam?.let { save(it.copy(answers = it.answers + (id to value), remaining = timeLeft)) } },
                onSubmit = ::submit,
                onExit = {
                    save(null)
                    phase = ProMockPhase.LANDING
                },
            )
        }
        ProMockPhase.RESULT, ProMockPhase.REVIEW -> {
            val shown = result
            if (shown == null) {
                phase = ProMockPhase.LANDING
                return
            }
            // Restart draws a new question set from the same profile through start.
            ProExamResultScreen(
                result = shown,
                track = track,
                // "返回 Pro 首页" opens the home tab.
                onExit = onHome,
                onRestart = ::start,
            )
        }
        ProMockPhase.LANDING -> Box(modifier) {
            ProExamLanding(
                modifier = Modifier,
                profile = profile,
                profiles = exams,
                qualified = qualified,
                onQualification = { qualified = it },
                note = note,
                onSelect = {
                    profile = it
                    qualified = false
                },
                onStart = ::start,
            )
        }
    }
}

package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A tapped reminder takes over the content and runs its practice in the practice screen: the
 * unfinished round for UNFINISHED, the due and wrong questions for REVIEW, and today's round for
 * DAILY, EXAM and RETURN (and for the others when they find nothing). Leaving it clears the reminder.
 */
@Composable
internal fun ProNotificationPracticeHost(
    contentPadding: Modifier, reminder: ProReminderKind, questions: List<ProQuestion>, learning: ProLearningBundle?,
    images: List<ProLearningImage>, track: ProTrack, onSelectTrack: (ProTrack) -> Unit, progress: ProPracticeProgress,
    recordsRevision: Int, onProgressChanged: () -> Unit, onDismiss: () -> Unit,
) {
    var practice by remember(reminder, track, questions) { mutableStateOf(reminderPractice(progress, reminder, track, questions)) }
    // The lesson of a question's knowledge point, in the feature host (the lessons need no exams); closing it leaves the reminder.
    var lesson by remember(reminder, track) { mutableStateOf<String?>(null) }
    lesson?.let { id ->
        ProfileFeatureHost(contentPadding, questions, learning, images, emptyList(), track, onSelectTrack, progress, recordsRevision, {}, "lessons",
            onClose = onDismiss, onSelectTab = {}, rememberLazyListState(), onProgressChanged, initialLessonId = id)
        return
    }
    val current = practice
    if (current == null) {
        Column(contentPadding.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically), horizontalAlignment = Alignment.CenterHorizontally) {
            ProChineseText(reminder.label, color = profileText, fontSize = 20.sp, fontWeight = FontWeight.Black)
            ProChineseText("${track.label} 现在没有可练的题目。", color = profileSecondary)
            Button(onClick = onDismiss) { ProChineseText("返回") }
        }
        return
    }
    CompositionLocalProvider(LocalProOpenLesson provides { lesson = it }) {
        ProPracticeSessionScreen(
            contentPadding, current.title, current.mode, current.sessionId, current.questions, track, progress,
            learning, images, onProgressChanged, onBack = onDismiss, pool = questions, onOpenPractice = { practice = it },
        )
    }
}

/** The practice a reminder opens, or null when the goal has nothing to practise. */
internal fun reminderPractice(progress: ProPracticeProgress, reminder: ProReminderKind, track: ProTrack, questions: List<ProQuestion>): ProOpenPractice? {
    val visible = ProGoalContent.questions(questions, track)
    val specific = when (reminder) {
        ProReminderKind.UNFINISHED -> progress.unfinishedSession(track, questions)?.let { (id, checkpoint) ->
            val mode = checkpoint.mode?.let { runCatching { PracticeMode.valueOf(it) }.getOrNull() }
                ?: if (id == "daily") PracticeMode.DAILY else PracticeMode.SEQUENTIAL
            ProOpenPractice(mode, checkpoint.questions, id, checkpoint.title ?: reminder.label)
        }
        ProReminderKind.REVIEW -> {
            // Due reviews, wrong answers and favourites, the longest due first.
            val snapshot = progress.snapshot(track)
            val now = System.currentTimeMillis()
            val due = snapshot.reviews.filterValues { it.optLong("due", Long.MAX_VALUE) <= now }.keys
            val ids = due + snapshot.wrongIds + snapshot.favoriteIds
            visible.filter { it.id in ids }.sortedWith(PracticeDueComparator(snapshot))
                .takeIf { it.isNotEmpty() }
                ?.let { ProOpenPractice(PracticeMode.REVIEW, it, practiceSessionId(PracticeMode.REVIEW.name), reminder.label) }
        }
        else -> null
    }
    return specific ?: runCatching { progress.createDailyPlan(track, questions) }.getOrNull()
        ?.takeIf { it.isNotEmpty() }
        ?.let { ProOpenPractice(PracticeMode.DAILY, it, "daily", "每日练习") }
}

/**
 * The practice a mode route opens over the goal's questions in official order, or null when the mode
 * finds none: today's round, due reviews, the uncleared wrong answers, favourites, the wrong and
 * uncertain ones (WEAK), those with an image, a number or comparisons, and every question otherwise
 * (NO_CHINESE shows them without Chinese).
 */
internal fun modePractice(progress: ProPracticeProgress, mode: PracticeMode, track: ProTrack, questions: List<ProQuestion>): ProOpenPractice? {
    when (mode) {
        PracticeMode.DAILY -> return reminderPractice(progress, ProReminderKind.DAILY, track, questions)
        PracticeMode.REVIEW -> return reminderPractice(progress, ProReminderKind.REVIEW, track, questions)?.takeIf { it.mode == mode }
        else -> Unit
    }
    val snapshot = progress.snapshot(track)
    val visible = ProGoalContent.questions(questions, track)
        .sortedWith(compareBy<ProQuestion> { it.officialNumber.toIntOrNull() ?: Int.MAX_VALUE }.thenBy { it.id })
    val (list, title) = when (mode) {
        PracticeMode.RANDOM -> visible.shuffled() to "随机练习"
        PracticeMode.UNSEEN -> visible.filter { it.id !in snapshot.seenIds } to "未做题"
        PracticeMode.WRONG -> visible.filter { it.id in snapshot.wrongIds } to "复习错题"
        PracticeMode.FAVORITES -> visible.filter { it.id in snapshot.favoriteIds } to "收藏题"
        PracticeMode.WEAK -> visible.filter { it.id in snapshot.wrongIds || snapshot.reasons[it.id] == "不确定" } to "薄弱题"
        PracticeMode.IMAGES -> visible.filter { it.imagePath != null } to "图片题"
        PracticeMode.NUMBERS -> visible.filter { question -> question.italian.any { it.isDigit() } } to "数字题"
        PracticeMode.COMPARISON -> visible.filter { it.explanation?.comparisons?.isNotEmpty() == true } to "对比题"
        PracticeMode.NO_CHINESE -> visible to "无中文练习"
        else -> visible to "顺序练习"
    }
    return list.takeIf { it.isNotEmpty() }?.let { ProOpenPractice(mode, it, practiceSessionId(mode.name), title) }
}

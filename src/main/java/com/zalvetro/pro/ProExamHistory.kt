/*
 * Shows one track's mock-exam history as a list, and tapping an entry turns the same screen into a
 * detail view with a summary card and one review card per question. The selected entry is held in
 * a single remembered state that is shared by the list items, the header's back button and the
 * system back handler. Both back paths clear that state first and call onBack only when nothing is
 * selected. In the detail view, the stored answer snapshots are resolved against the given
 * questions and numbered from 1.
 */
package com.zalvetro.pro

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** 考试历史：历史记录列表、详情与逐题回顾。 */

// ── Exam History screen ──────────────────────────────────────────────────

@Composable
fun ProExamHistoryScreen(
    progress: ProPracticeProgress,
    track: ProTrack,
    questions: List<ProQuestion>,
    onBack: () -> Unit
) {
    // Read again on every recomposition. Its order sets both the order of the list and the serial
    // number shown in the summary.
    val history = progress.mockHistory(track)
    // Keyed on track, so a change of track drops the selection and returns to the list view.
    val selectedExamState = remember(track) { mutableStateOf<ProMockHistoryEntry?>(null) }
    // System back follows the same two steps as the header button: it closes the detail view first
    // and leaves the screen only from the list view.
    BackHandler {
        if (selectedExamState.value != null) selectedExamState.value = null else onBack()
    }
    // Read once per composition, so the spacing, header, detail and item branches below all see
    // the same selection.
    val selectedExam = selectedExamState.value

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(appBackground),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(if (selectedExam == null) 16.dp else 14.dp)
    ) {
        item {
            // The header gets the value it reads and the state it writes, so its back button can
            // clear the selection without owning it.
            ExamHistoryHeader(selectedExam, selectedExamState, onBack)
        }

        item {
            // This item is always emitted, but ExamHistoryDetail draws nothing while no exam is
            // selected.
            ExamHistoryDetail(selectedExam, history)
        }

        if (selectedExam == null) {
            if (history.isEmpty()) {
                item { ProExamNoHistory() }
            } else {
                item { ProExamPickPrompt() }

                // Keys must be unique within the list, so each history id must appear only once;
                // the key lets Compose keep item identity when the list changes.
                items(history, key = { it.id }) { historyEntry ->
                    Surface(
                        modifier = Modifier.fillMaxWidth().clickable { selectedExamState.value = historyEntry },
                        shape = RoundedCornerShape(22.dp),
                        color = cardBackground,
                        border = BorderStroke(1.dp, cardBorder)
                    ) {
                        ProChineseText(
                            examDate(historyEntry.completedAtEpochMs),
                            modifier = Modifier.padding(16.dp),
                            color = profileText,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                }
            }
        } else {
            // Every snapshot is passed through resolved(questions) on each recomposition, so the
            // cards reflect the question list passed in now.
            val answers = selectedExam.answerSnapshots().map { it.resolved(questions) }
            // When an exam has no snapshots, this notice is shown and itemsIndexed below emits no
            // cards.
            if (answers.isEmpty()) {
                item { ProExamNoAnswers() }
            }

            // The zero-based index becomes the displayed number, so the first answer reads "第 1
            // 题". Answer ids must be unique within one exam because they serve as keys.
            itemsIndexed(answers, key = { _, answer: ProExamAnswerSnapshot -> answer.id }) { index, answer ->
                ProExamHistoryAnswerCard(index + 1, answer)
            }
        }
    }
}

/**
 * Title row with a back arrow. It reads selectedExam to decide whether the arrow closes the detail
 * view or calls onBack.
 */
@Composable
private fun ExamHistoryHeader(
    selectedExam: ProMockHistoryEntry?,
    selectedExamState: MutableState<ProMockHistoryEntry?>,
    onBack: () -> Unit
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        ProToolbarIconButton(
            onClick = {
                if (selectedExam != null) selectedExamState.value = null else onBack()
            },
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = "返回"
        )

        Text(
            "考试记录".orTraditionalDisplay(),
            modifier = Modifier.weight(1f).padding(start = 8.dp),
            color = profileText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Black
        )
    }
}

/**
 * Summary card for the selected exam. Example: an exam at index 1 of a five-entry history gets
 * serial 5 − 1 = 4, and 125 used seconds show as "02:05".
 */
@Composable
private fun ExamHistoryDetail(
    selectedExam: ProMockHistoryEntry?,
    history: List<ProMockHistoryEntry>
) {
    // In the list view, this composable emits nothing.
    if (selectedExam != null) {
        ProExamHistorySummary(
            title = examDate(selectedExam.completedAtEpochMs),
            values = listOf(
                "模拟考试".orTraditionalDisplay() to "第 ${examSerial(selectedExam, history)}".orTraditionalDisplay(),
                "用时".orTraditionalDisplay() to examHistoryTime(selectedExam.usedSeconds),
                "正确".orTraditionalDisplay() to "${selectedExam.correctCount} 题",
                "错误".orTraditionalDisplay() to "${selectedExam.mistakeCount} 题"
            )
        )
    }
}

@Composable
private fun ProExamPickPrompt() {
    Text(
        "选择一场考试记录查看每一道题的问题和回答。".orTraditionalDisplay(),
        color = profileSecondary,
        fontSize = 14.sp,
        lineHeight = 20.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun ProExamNoHistory() {
    Text(
        "暂无考试记录。".orTraditionalDisplay(),
        color = profileSecondary,
        fontSize = 14.sp,
        lineHeight = 20.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Shown when an exam was stored without per-question answers.
 */
@Composable
private fun ProExamNoAnswers() {
    Text(
        "这场旧记录没有保存逐题作答信息。后续新考试会自动保存逐题题目、图片和你的答案。".orTraditionalDisplay(),
        color = profileSecondary,
        fontSize = 14.sp,
        lineHeight = 20.sp,
        fontWeight = FontWeight.Bold
    )
}

// ── Summary card ─────────────────────────────────────────────────────────

@Composable
internal fun ProExamHistorySummary(title: String, values: List<Pair<String, String>>) {
    // Lays out the label/value pairs in a grid with two cells per row, under the title.
    Surface(
        shape = RoundedCornerShape(28.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder)
    ) {
        Column(
            Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            ProChineseText(
                title,
                color = profileText,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black
            )

            // chunked(2) splits the pairs into rows. For example, five pairs give rows of 2, 2 and
            // 1; the four pairs from ExamHistoryDetail give two full rows.
            values.chunked(2).forEach { row ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    row.forEach { (label, value) ->
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .background(appBackground, RoundedCornerShape(18.dp))
                                .padding(13.dp),
                            verticalArrangement = Arrangement.Top
                        ) {
                            ProChineseText(
                                label,
                                color = profileSecondary,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold
                            )
                            ProChineseText(
                                value,
                                color = profileText,
                                fontSize = 19.sp,
                                fontWeight = FontWeight.Black
                            )
                        }
                    }
                    // A lone last cell gets a spacer with the same weight beside it, so it keeps
                    // half the width instead of stretching across the row.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

// ── Answer review card ───────────────────────────────────────────────────

@Composable
private fun ProExamHistoryAnswerCard(number: Int, answer: ProExamAnswerSnapshot) {
    // Correctness picks one accent color that is used for the border, the number, the verdict and
    // the answer line. The border alpha is 0.22 when correct and 0.30 when wrong.
    val answerColor = if (answer.correct) successGreen else Color(0xFFFF8D31)
    Surface(
        shape = RoundedCornerShape(20.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, answerColor.copy(alpha = if (answer.correct) 0.22f else 0.30f))
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(15.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ProChineseText(
                    "第 $number 题",
                    modifier = Modifier.weight(1f),
                    color = answerColor,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Black
                )
                ProChineseText(
                    if (answer.correct) "正确"
                    else "错误",
                    color = answerColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Black
                )
            }

            ProChineseText(
                answer.italian,
                color = profileText,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 20.sp
            )

            // The image appears only when the snapshot carries a path.
            answer.imagePath?.let { imagePath ->
                ProOfficialQuestionImage(
                    imagePath = imagePath,
                    contentDescription = "官方题图",
                    modifier = Modifier.fillMaxWidth().height(220.dp)
                )
            }

            // The Chinese line is skipped when it is null and also when it is blank.
            answer.chinese?.takeIf { it.isNotBlank() }?.let { chinese ->
                ProChineseText(
                    chinese,
                    color = profileSecondary,
                    fontSize = 12.sp,
                    lineHeight = 18.sp
                )
            }

            // selected == null prints "未作答", true prints "Vero" and false prints "Falso". The
            // correct answer always prints as Vero or Falso. Example: selected=false and
            // answer=true give "你的答案：Falso  ·  正确答案：Vero".
            ProChineseText(
                "你的答案：" +
                    (answer.selected?.let {
                        if (it) "Vero" else "Falso"
                    } ?: "未作答") +
                    "  ·  " + "正确答案：" +
                    if (answer.answer) "Vero" else "Falso",
                color = answerColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

// ── Helpers ──────────────────────────────────────────────────────────────

internal fun examHistoryTime(seconds: Int): String =
    "%02d:%02d".format(seconds.coerceAtLeast(0) / 60, seconds.coerceAtLeast(0) % 60)

/** When an exam was finished, in this device's time zone: "2026-03-01 14:05". */
private fun examDate(epochMs: Long): String =
    Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))

/** The exam's number counted from the first one; history lists the newest first. */
private fun examSerial(exam: ProMockHistoryEntry, history: List<ProMockHistoryEntry>): Int =
    history.size - history.indexOf(exam)

/** A toolbar icon button whose description is shown in the display script. */
@Composable
private fun ProToolbarIconButton(onClick: () -> Unit, imageVector: ImageVector, contentDescription: String) {
    // The icon is drawn by ProChineseIcon with the profileText tint, and the button only forwards
    // clicks to onClick.
    IconButton(onClick = onClick) { ProChineseIcon(imageVector, contentDescription, tint = profileText) }
}

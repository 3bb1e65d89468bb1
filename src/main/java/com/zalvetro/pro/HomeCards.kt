package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.CompareArrows
import androidx.compose.material.icons.automirrored.rounded.MenuBook
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.material.icons.rounded.DirectionsCar
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.Numbers
import androidx.compose.material.icons.rounded.Replay
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.SwapHoriz
import androidx.compose.material.icons.rounded.TextFields
import androidx.compose.material.icons.rounded.ViewInAr
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material.icons.rounded.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The cards of the home page (HomeScreenContent) and of the CAP home that shares them.

/** A white bordered card of the home and records pages; with onClick the whole card is tappable. */
@Composable
internal fun ProCard(onClick: (() -> Unit)? = null, corner: Dp = 26.dp, content: @Composable () -> Unit) {
    val shape = RoundedCornerShape(corner)
    if (onClick == null) {
        Surface(Modifier.fillMaxWidth(), shape = shape, color = cardBackground, border = BorderStroke(1.dp, cardBorder)) { content() }
    } else {
        Surface(onClick, Modifier.fillMaxWidth(), shape = shape, color = cardBackground, border = BorderStroke(1.dp, cardBorder)) { content() }
    }
}

/** A section title of the home page. */
@Composable
fun ProHomeSectionTitle(title: String, modifier: Modifier = Modifier) {
    ProChineseText(title, modifier, profileText, 21.sp, FontWeight.Black)
}

/** The learning goal, changed in place. */
@Composable
internal fun learningGoal(track: ProTrack, selectTrack: (ProTrack) -> Unit) {
    var open by remember { mutableStateOf(false) }
    ProCard({ open = !open }) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    ProChineseText("当前目标 · ${track.label}", color = profileText, fontSize = 17.sp, fontWeight = FontWeight.Black)
                    ProChineseText(track.scopeSummary(), color = profileSecondary, fontSize = 12.sp)
                }
                ProChineseText(if (open) "收起" else "更换", color = primaryBlue, fontWeight = FontWeight.Bold)
            }
            if (open) TrackSelector(track, { open = false; selectTrack(it) })
        }
    }
}

/** The way to membership for an account without it. */
@Composable
fun ProHomeAccessCard(onMembership: () -> Unit) {
    ProCard(onMembership) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            ProChineseIcon(Icons.Rounded.WorkspacePremium, null, Modifier.size(30.dp), primaryBlue)
            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                ProChineseText("开通会员，解锁全部学习功能", color = profileText, fontSize = 16.sp, fontWeight = FontWeight.Black)
                ProChineseText("免费功能可以一直使用", color = profileSecondary, fontSize = 12.sp)
            }
        }
    }
}

/** Today's round: answered against the target, accuracy, readiness and the way into it. */
@Composable
fun ProHomeDailyCard(
    completed: Int,
    target: Int,
    accuracy: Int,
    readiness: Int,
    track: ProTrack,
    mascotEnabled: Boolean,
    isReady: Boolean,
    openDaily: () -> Unit,
) {
    ProCard {
        Row(Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                ProChineseText("每日练习", color = profileText, fontSize = 22.sp, fontWeight = FontWeight.Black)
                ProChineseText("今天 $completed / $target 题 · 正确率 $accuracy% · 准备度 $readiness%", color = profileSecondary, fontSize = 13.sp)
                LinearProgressIndicator(
                    progress = { if (target == 0) 0f else (completed.toFloat() / target).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth(),
                    color = primaryBlue,
                    trackColor = softBlue,
                )
                Button(onClick = openDaily, enabled = isReady, colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)) {
                    ProChineseText(if (completed == 0) "开始今日练习" else "继续今日练习", fontWeight = FontWeight.Black)
                }
            }
            if (mascotEnabled) ProAssetImage(mascotPath(track), "Pro 学习伙伴", Modifier.padding(start = 10.dp).size(82.dp))
        }
    }
}

/** The lessons made easy, opening their list. */
@Composable
internal fun easyLearn(track: ProTrack, homeLessonId: androidx.compose.runtime.MutableState<String?>, showingLessons: androidx.compose.runtime.MutableState<Boolean>) {
    ProHomeFeatureRow(
        icon = Icons.AutoMirrored.Rounded.MenuBook,
        tint = primaryBlue,
        title = "轻松学 · ${track.label}",
        subtitle = "先看懂规则，再练相关真题",
        badge = "课程",
        onClick = {
            homeLessonId.value = null
            showingLessons.value = true
        },
    )
}

/** Up to three lessons of the goal and the way to all of them. */
internal fun LazyListScope.proHomeCourses(
    bundle: ProLearningBundle,
    images: List<ProLearningImage>,
    track: ProTrack,
    completed: Set<String>,
    onAll: () -> Unit,
    onLesson: (ProLesson) -> Unit,
) {
    val visible = ProEasyLearnContent.visible(bundle.lessons, track)
    if (visible.isEmpty()) return
    items(count = minOf(3, visible.size), key = { "course.${visible[it].id}" }) { index ->
        val lesson = visible[index]
        ProHomeFeatureRow(
            icon = Icons.AutoMirrored.Rounded.MenuBook,
            tint = if (lesson.id in completed) successGreen else primaryBlue,
            title = lesson.titleZh,
            subtitle = lesson.objectiveZh,
            badge = if (lesson.id in completed) "已学" else "${lesson.estimatedMinutes} 分钟",
            onClick = ProHomeCoursesLessonClick(onLesson, lesson),
        )
    }
    item(key = "courses.all") {
        TextButton(onClick = onAll, content = ProHomeCoursesVisibleLabel(visible))
    }
}

/** Today's tasks: the daily round, the wrong answers, a mock exam and the exam date. */
@Composable
fun ProHomeTaskCard(
    dailyCompleted: Int,
    dailyTarget: Int,
    wrongCount: Int,
    examPasses: Int,
    daysToExam: Long?,
    readinessPercent: Int,
    onDaily: () -> Unit,
    onWrong: () -> Unit,
    onExam: () -> Unit,
    onSetDate: () -> Unit,
) {
    ProCard {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            ProChineseText("今日任务", color = profileText, fontSize = 19.sp, fontWeight = FontWeight.Black)
            TaskRow("每日练习 $dailyCompleted / $dailyTarget", dailyCompleted >= dailyTarget, onDaily)
            TaskRow("错题 $wrongCount 道待复习", wrongCount == 0, onWrong)
            TaskRow("模拟考试已通过 $examPasses 次 · 准备度 $readinessPercent%", examPasses > 0, onExam)
            TaskRow(
                when {
                    daysToExam == null -> "设置考试日期"
                    daysToExam >= 0 -> "距离考试 $daysToExam 天"
                    else -> "考试日期已过，重新设置"
                },
                daysToExam != null && daysToExam >= 0,
                onSetDate,
            )
        }
    }
}

@Composable
private fun TaskRow(text: String, done: Boolean, onClick: () -> Unit) {
    Surface(onClick = onClick, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = if (done) successGreen.copy(alpha = 0.1f) else appBackground) {
        ProChineseText((if (done) "✓ " else "○ ") + text, Modifier.padding(12.dp), if (done) successGreen else profileText, 14.sp, FontWeight.Bold)
    }
}

/** One row of the home page: icon, title and subtitle, a badge at the end. */
@Composable
fun ProHomeFeatureRow(icon: ImageVector, tint: Color, title: String, subtitle: String, badge: String, onClick: () -> Unit) {
    ProCard(onClick) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            ProChineseIcon(icon, null, Modifier.size(42.dp).background(tint.copy(alpha = 0.12f), CircleShape).padding(9.dp), tint)
            Column(Modifier.padding(horizontal = 12.dp).weight(1f)) {
                ProChineseText(title, color = profileText, fontSize = 16.sp, fontWeight = FontWeight.Black)
                ProChineseText(subtitle, color = profileSecondary, fontSize = 12.sp)
            }
            ProChineseText(badge, color = tint, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** A tappable row: icon, title and its line below; a selected row shows in the soft blue. */
@Composable
internal fun HomeActionCard(title: String, subtitle: String, icon: ImageVector, onClick: () -> Unit, selected: Boolean = false) {
    Surface(onClick, Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), color = if (selected) softBlue else cardBackground, border = BorderStroke(1.dp, if (selected) primaryBlue else cardBorder)) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            ProChineseIcon(icon, null, Modifier.size(38.dp).background(softBlue, CircleShape).padding(8.dp), primaryBlue)
            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                ProChineseText(title, color = profileText, fontSize = 15.sp, fontWeight = FontWeight.Black)
                ProChineseText(subtitle, color = profileSecondary, fontSize = 12.sp)
            }
        }
    }
}

/** The title above the learning tools. */
@Composable
internal fun learningToolsTitle() {
    ProHomeSectionTitle("学习工具")
}

/** Seen, accuracy, wrong, passes and readiness; showAction adds the way to the details. */
@Composable
fun ProHomeReadinessCard(seen: Int, accuracy: Int, wrong: Int, passes: Int, readiness: Int, showAction: Boolean = true, onClick: () -> Unit) {
    ProCard(if (showAction) onClick else null) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            ProChineseText("考试准备度 $readiness%", color = profileText, fontSize = 19.sp, fontWeight = FontWeight.Black)
            ProChineseText("已练 $seen 题 · 正确率 $accuracy% · 错题 $wrong · 模拟通过 $passes 次", color = profileSecondary, fontSize = 13.sp)
            if (showAction) ProChineseText("查看无中文准备度 ›", color = primaryBlue, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** Home features two to a row. */
@Composable
internal fun HomeFeatureGrid(features: List<HomeFeature>, onOpen: (HomeFeature) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        features.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { feature ->
                    Surface(
                        onClick = { onOpen(feature) },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(22.dp),
                        color = cardBackground,
                        border = BorderStroke(1.dp, cardBorder),
                    ) { Column { HomeFeatureCardContent(feature) } }
                }
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

/** The icon of a home feature by its route. */
internal fun proHomeFeatureIcon(id: String): ImageVector = when (id) {
    "WRONG" -> Icons.Rounded.Replay
    "basicKeywordQuiz" -> Icons.Rounded.TextFields
    "directions" -> Icons.Rounded.SwapHoriz
    "search" -> Icons.Rounded.Search
    "study_team" -> Icons.Rounded.Groups
    "driving_guide" -> Icons.Rounded.DirectionsCar
    "vehicle" -> Icons.Rounded.ViewInAr
    "preparation" -> Icons.Rounded.Checklist
    "number_rules" -> Icons.Rounded.Numbers
    "traps" -> Icons.Rounded.Warning
    "comparisons" -> Icons.AutoMirrored.Rounded.CompareArrows
    "exam_date" -> Icons.Rounded.CalendarMonth
    else -> Icons.Rounded.AutoAwesome
}

/** A short reassurance under the home header. */
@Composable
fun ProHomeTrustChip(icon: ImageVector, text: String, modifier: Modifier = Modifier) {
    Row(modifier.background(softBlue, RoundedCornerShape(12.dp)).padding(horizontal = 10.dp, vertical = 7.dp), verticalAlignment = Alignment.CenterVertically) {
        ProChineseIcon(icon, null, Modifier.size(16.dp), primaryBlue)
        ProChineseText(text, Modifier.padding(start = 6.dp), primaryBlue, 12.sp, FontWeight.Bold)
    }
}

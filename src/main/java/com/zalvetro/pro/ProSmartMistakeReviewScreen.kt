/*
 * Builds a mistake-review screen in Jetpack Compose: a header with back and refresh buttons, then
 * one lazy list holding a summary card, route cards that hand question lists back to the caller,
 * and a site-wide ranking of often-missed questions. The screen keeps no state of its own. All
 * data arrives as a ProMistakeReport, global stats, a loading flag and an optional message, and
 * every action leaves through callbacks. Global stats are joined to local questions by id, and
 * only matched rows are counted or shown. The private and internal helpers below draw the
 * individual cards and rows, and disperse passes the reordering work to ProMistakeIntelligence.
 */
package com.zalvetro.pro

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.automirrored.rounded.Notes
import androidx.compose.material.icons.rounded.Autorenew
import androidx.compose.material.icons.rounded.BarChart
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.School
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Stateless entry point: the caller owns listState, so the scroll position survives as long as the
 * caller keeps that state object, and every navigation or refresh is a callback.
 */
@Composable
fun ProSmartMistakeReviewScreen(
    questions: List<ProMistakeQuestion>,
    report: ProMistakeReport,
    globalStats: List<ProGlobalWrongStat>,
    globalLoading: Boolean,
    radarMessage: String?,
    onBack: () -> Unit,
    onRefreshGlobal: () -> Unit,
    onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit,
    onOpenHighFrequency: () -> Unit,
    listState: LazyListState,
    modifier: Modifier = Modifier,
) {
    // System back is routed to the same onBack as the header arrow, so both exits behave alike.
    BackHandler(onBack = onBack)

    // Keyed on Unit, this runs once each time the screen enters composition, not on recomposition.
    // Unlike the header button, it is not gated by globalLoading.
    LaunchedEffect(Unit) { onRefreshGlobal() }

    // Report fields are read into locals once per composition so the list builder below and the
    // click lambdas all see the same lists.
    val wrongQuestions = report.wrongQuestions
    val topicGroups = report.topicGroups
    val trapQuestions = report.trapQuestions
    val reasonGroups = report.reasonGroups
    val similarQuestions = report.similarQuestions
    // Pairs each global stat with the first local question of the same id; stats without a match are skipped.
    val globalRows = globalStats.mapNotNull { stat -> questions.firstOrNull { it.id == stat.questionId }?.let { question -> stat to question } }

    Column(
        modifier = modifier.fillMaxSize().background(AppBackground).statusBarsPadding()
    ) {
        Row(
            Modifier.fillMaxWidth().height(66.dp).padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onBack) { ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowBack, "返回") }
            ProChineseText("智能错题复习", color = ProfileText, fontSize = 20.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
            // Taps are ignored while globalLoading is true, so no new refresh can start until the
            // caller clears the flag.
            IconButton(onRefreshGlobal, enabled = !globalLoading) { ProChineseIcon(Icons.Rounded.Refresh, "刷新全站榜") }
        }

        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 36.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item { SmartSectionTitle("今日复习", "优先处理最容易反复丢分的题") }
            // The first entry of each group list is shown as the top topic and top reason, so the
            // snapshot relies on the report's own ordering. An empty list passes null, and
            // SmartSnapshot then shows its placeholder text.
            item { SmartSnapshot(wrongQuestions.size, topicGroups.firstOrNull()?.title, reasonGroups.firstOrNull()?.title) }
            // This route is shown even when there are no local wrong questions. Its count is
            // globalRows.size, the matched rows, not globalStats.size.
            item {
                SmartRouteRow(
                    icon = Icons.Rounded.Public,
                    tint = Color(0xFFE94253),
                    title = "全网高频错题",
                    subtitle = "所有用户最容易答错的题目",
                    count = globalRows.size,
                    onClick = onOpenHighFrequency
                )
            }
            // With no wrong questions, every local route is replaced by this one hint card, while
            // the global section below still renders.
            if (wrongQuestions.isEmpty()) {
                item {
                    Surface(shape = SmartCardShape, color = CardBackground) {
                        Column(Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            ProChineseText("完成一组随机练习后，这里会出现最适合今天攻克的题目。", color = ProfileSecondary, lineHeight = 21.sp)
                        }
                    }
                }
            } else {
                item { SmartSectionTitle("复习路线", "按错因和主题挑选练习方式") }
                // Only this route reorders its list. disperse runs at click time, while the other
                // routes pass the report's lists unchanged.
                item {
                    SmartRouteRow(
                        icon = Icons.Rounded.School,
                        tint = PrimaryBlue,
                        title = "全部错题",
                        subtitle = "打散顺序重新练一遍",
                        count = wrongQuestions.size,
                        onClick = { onOpenQuestions("全部错题", wrongQuestions.disperse()) }
                    )
                }
                if (trapQuestions.isNotEmpty()) {
                    item {
                        SmartRouteRow(
                            icon = Icons.Rounded.BarChart,
                            tint = Color(0xFFFF8D31),
                            title = "高频陷阱题",
                            subtitle = "多次把同一坑踩两次以上",
                            count = trapQuestions.size,
                            onClick = { onOpenQuestions("高频陷阱题", trapQuestions) }
                        )
                    }
                }
                if (similarQuestions.isNotEmpty()) {
                    item {
                        SmartRouteRow(
                            icon = Icons.Rounded.Autorenew,
                            tint = PrimaryBlue,
                            title = "高相似题组",
                            subtitle = "找出混淆条件，而不只看分数",
                            count = similarQuestions.size,
                            onClick = { onOpenQuestions("高相似题组", similarQuestions) }
                        )
                    }
                }
                if (reasonGroups.isNotEmpty()) {
                    item { SmartSectionTitle("错因强化", "按最常见的错因分组练习") }
                    // Lazy list keys must be unique across the whole column, so reason titles must
                    // not repeat each other or any topic title used as a key below.
                    items(reasonGroups, key = { it.title }) { group -> SmartRouteRow(Icons.AutoMirrored.Rounded.Notes, Color(0xFFF59E0B), "${group.title}强化", "相同条件坑的题组复习", group.questions.size) { onOpenQuestions(group.title, group.questions) } }
                }
                // The heading is skipped when topicGroups is empty. The items call below then
                // simply emits nothing.
                if (topicGroups.isNotEmpty()) {
                    item { SmartSectionTitle("主题短板", "集中补齐主题短板") }
                }
                // At most five topics are shown. Each bar is measured against all wrong questions,
                // so a topic holding 3 of 12 fills a quarter of its track.
                items(topicGroups.take(5), key = { it.title }) { group -> TopicProgressRow(group.title, group.questions, wrongQuestions.size) { onOpenQuestions(group.title, group.questions) } }
            }

            item { SmartSectionTitle("全网易错题", "所有用户真实作答排名") }
            // There are three outcomes. A spinner shows only while loading with nothing to show
            // yet. Existing rows stay visible during a reload. With no rows and no loading, the
            // unavailable card offers a retry.
            if (globalLoading && globalRows.isEmpty()) {
                item { LoadingRadarCard() }
            } else if (globalRows.isNotEmpty()) {
                // Rows are keyed by questionId, so each question may appear only once in
                // globalStats.
                items(globalRows, key = { it.first.questionId }) { row ->
                    val (stat, question) = row
                    // The rank is the row's position in globalRows, which keeps globalStats order
                    // after unmatched stats are dropped. For stats A, B, C where B has no local
                    // question, A ranks 1 and C ranks 2. Tapping opens a one-question list titled
                    // with the question id.
                    GlobalRadarRow(globalRows.indexOf(row) + 1, stat, question) { onOpenQuestions(question.id, listOf(question)) }
                }
            } else {
                item { RadarUnavailable(radarMessage, onRefreshGlobal) }
            }
        }
    }
}

/**
 * This corner shape is shared by the snapshot, route, loading and unavailable cards so their
 * corners match.
 */
private val SmartCardShape = RoundedCornerShape(24.dp)

@Composable
internal fun SmartSnapshot(wrongCount: Int, topTopic: String?, topReason: String?) {
    Surface(shape = SmartCardShape, color = CardBackground, border = BorderStroke(1.dp, PrimaryBlue.copy(alpha = 0.18f))) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(13.dp)) {
            ProChineseText(if (wrongCount == 0) "先练题，系统会开始分析" else "今天先清最危险的弱项", color = ProfileText, fontSize = 20.sp, fontWeight = FontWeight.Black)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(9.dp)) {
                // Null topic or reason values fall back to fixed placeholder strings, so each tile
                // always has text.
                SmartMetric("待复习", wrongCount.toString(), Color(0xFFFF8D31), Modifier.weight(1f))
                SmartMetric("最弱主题", topTopic ?: "暂无", PrimaryBlue, Modifier.weight(1f))
                SmartMetric("最常错因", topReason ?: "待选择", Color(0xFFE94253), Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun SmartMetric(label: String, value: String, tint: Color, modifier: Modifier) {
    Column(modifier.background(tint.copy(alpha = 0.09f), RoundedCornerShape(16.dp)).padding(horizontal = 8.dp, vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // Values longer than three characters drop from 21sp to 14sp, and maxLines = 1 stops
        // wrapping. A count of 42 stays large, while 1234 is shrunk.
        ProChineseText(value, color = tint, fontSize = if (value.length > 3) 14.sp else 21.sp, fontWeight = FontWeight.Black, maxLines = 1)
        ProChineseText(label, color = ProfileSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

@Composable
internal fun SmartSectionTitle(title: String, subtitle: String) = Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
    ProChineseText(title, color = ProfileText, fontSize = 21.sp, fontWeight = FontWeight.Black)
    ProChineseText(subtitle, color = ProfileSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}

@Composable
internal fun SmartRouteRow(icon: ImageVector, tint: Color, title: String, subtitle: String, count: Int, onClick: () -> Unit) {
    Surface(onClick = onClick, shape = SmartCardShape, color = CardBackground, border = BorderStroke(1.dp, tint.copy(alpha = 0.2f))) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon gets a null content description, so accessibility relies on the row's text.
            ProChineseIcon(icon, null, Modifier.size(42.dp).background(tint.copy(alpha = 0.10f), CircleShape).padding(9.dp), tint)
            Column(Modifier.padding(horizontal = 12.dp).weight(1f)) {
                ProChineseText(title, color = ProfileText, fontSize = 16.sp, fontWeight = FontWeight.Black)
                ProChineseText(subtitle, color = ProfileSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
            ProChineseText("$count 题", color = tint, fontSize = 12.sp, fontWeight = FontWeight.Black)
            ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowForward, null, Modifier.padding(start = 6.dp), tint)
        }
    }
}

@Composable
internal fun TopicProgressRow(title: String, questions: List<ProMistakeQuestion>, total: Int, onClick: () -> Unit) {
    Surface(onClick = onClick, shape = RoundedCornerShape(20.dp), color = CardBackground, border = BorderStroke(1.dp, CardBorder)) {
        Column(Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ProChineseText(title, color = ProfileText, fontSize = 15.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
                ProChineseText("${questions.size} 道", color = Color(0xFFFF8D31), fontSize = 12.sp, fontWeight = FontWeight.Black)
            }
            // coerceAtLeast(1) keeps the division finite when total is 0. A topic of 3 with total
            // 0 then divides by 1 instead.
            LinearProgressIndicator(progress = { (questions.size.toFloat() / total.coerceAtLeast(1)) }, modifier = Modifier.fillMaxWidth().height(7.dp), color = Color(0xFFFF8D31), trackColor = AppBackground)
        }
    }
}

@Composable
internal fun GlobalRadarRow(rank: Int, stat: ProGlobalWrongStat, question: ProMistakeQuestion, onClick: () -> Unit) {
    Surface(onClick = onClick, shape = RoundedCornerShape(20.dp), color = CardBackground, border = BorderStroke(1.dp, CardBorder)) {
        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // Ranks 1 to 3 get an orange badge and ranks above 3 get blue. The stats line below
            // uses the same split.
            ProChineseText("$rank", color = Color.White, fontWeight = FontWeight.Black, modifier = Modifier.background(if (rank <= 3) Color(0xFFFF8D31) else PrimaryBlue, CircleShape).padding(horizontal = 10.dp, vertical = 6.dp))
            // The image slot is only added when imagePath is non-null, so text-only questions get
            // more width for the text.
            question.imagePath?.let { ProOfficialQuestionImage(it, "题目图", Modifier.size(44.dp).padding(start = 8.dp)) }
            Column(Modifier.padding(horizontal = 10.dp).weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                ProChineseText(question.italianText, color = ProfileText, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 2)
                ProChineseText(question.chineseTranslation, color = ProfileSecondary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                // wrongRate is treated as a fraction and truncated rather than rounded. For
                // example, 0.456 becomes 45%.
                ProChineseText("共 ${stat.uniqueUsers} 人 · ${stat.totalAttempts} 次作答 · 错误率 ${(stat.wrongRate * 100).toInt()}%", color = if (rank <= 3) Color(0xFFFF8D31) else PrimaryBlue, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
            ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowForward, null, Modifier.size(16.dp), ProfileSecondary)
        }
    }
}

@Composable
private fun LoadingRadarCard() = Surface(shape = SmartCardShape, color = CardBackground) {
    Row(Modifier.fillMaxWidth().padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp, color = PrimaryBlue)
        ProChineseText("正在汇总所有用户真实作答…", Modifier.padding(start = 10.dp), color = ProfileSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
internal fun RadarUnavailable(message: String?, onRefresh: () -> Unit) = Surface(shape = SmartCardShape, color = SoftBlue, border = BorderStroke(1.dp, PrimaryBlue.copy(alpha = 0.15f))) {
    Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ProChineseText(message ?: "全站榜暂无足够样本", color = ProfileText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        ProChineseText("你的本地错题分析仍可正常使用。", color = ProfileSecondary, fontSize = 12.sp)
        Button(onRefresh, shape = RoundedCornerShape(15.dp), colors = ButtonDefaults.buttonColors(PrimaryBlue)) { ProChineseText("重新检测") }
    }
}

/**
 * Adds no logic of its own: the reordering is whatever ProMistakeIntelligence.disperse returns for
 * this list.
 */
internal fun List<ProMistakeQuestion>.disperse(): List<ProMistakeQuestion> = ProMistakeIntelligence.disperse(this)

/*
 * Builds the pre-exam sprint plan screen in Compose, along with the figures it shows.
 * proSprintCapState keeps only progress events that still match a catalog question by id and
 * signature. From those it derives ProSprintMetrics, mock exam attempts and two caption strings.
 * proSprintReadiness folds the metrics and exams into one 0–100 figure. ProSprintPlanScreen then
 * shows a readiness panel, three metric tiles, route rows and tool rows, and each row only
 * forwards its click to a callback passed in.
 */
package com.zalvetro.pro

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.Draw
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

/**
 * Holds no state of its own: every figure comes from the parameters, and every tap or back press
 * goes to a caller callback.
 */
@Composable
internal fun ProSprintPlanScreen(
    progress: ProSprintMetrics,
    exams: ProSprintExams,
    examCount: Int?,
    examDescription: String,
    learningDescription: String,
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
    // Sends the system back gesture to the same onBack used by the toolbar arrow.
    BackHandler(onBack = onBack)
    // Uses integer division, guarded so that no attempts gives 0 instead of dividing by zero;
    // wrong counts 3 and 4 give 7 / 2 = 3.
    val averageWrong = exams.attempts
        .takeIf { it.isNotEmpty() }
        ?.sumOf { it.wrongCount }
        ?.let { it / exams.attempts.size } ?: 0
    val readiness = proSprintReadiness(progress, exams)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(appBackground)
            .statusBarsPadding(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(66.dp)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowBack, "返回")
            }
            ProChineseText(
                text = "考前计划",
                modifier = Modifier.weight(1f),
                color = profileText,
                fontSize = 19.sp,
                fontWeight = FontWeight.Black,
            )
            // Reserves a slot as wide as the back button on the right-hand side of the bar.
            Spacer(Modifier.size(48.dp))
        }
        LazyColumn(
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // A null examCount switches the panel line to the archive-unavailable text instead of
            // a count.
            item {
                ReadinessPanel(
                    description = examCount?.let { "累计已做 $it 次考前计划模拟卷" } ?: "盲测存档暂时不可用",
                    readiness = readiness,
                    exams = exams,
                )
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    SprintMetric("模拟均分", "${exams.averageScore}%", successGreen, Modifier.weight(1f))
                    SprintMetric("通过次数", "${exams.passedCount}", primaryBlue, Modifier.weight(1f))
                    // Shows a whole number only, because averageWrong is truncated above.
                    SprintMetric("平均错题", "$averageWrong", errorRed, Modifier.weight(1f))
                }
            }
            item {
                ProChineseText(
                    text = "学习路线",
                    color = profileText,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Black,
                )
            }
            // The daily and wrong-question rows take the full metrics, so their subtitles can
            // reflect progress.
            item { ProSprintDailyItem(progress, onDaily) }
            item { ProSprintWrongItem(progress, onWrong) }
            item {
                SprintAction(
                    Icons.Rounded.Draw,
                    "无汉字训练",
                    "专练汉字记忆",
                    Color(0xFFFF8D31),
                    onNoChinese,
                )
            }
            // The subtitle comes from the caller's examDescription rather than a fixed string.
            item { SprintAction(Icons.Rounded.Mic, "盲测模考", examDescription, primaryBlue, onExam) }
            item {
                ProChineseText(
                    text = "补短板工具",
                    color = profileText,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Black,
                )
            }
            item { ProSprintSmartMistakesItem(onSmartMistakes) }
            item { ProSprintKeywordsItem(onKeywords) }
            item { ProSprintBibleItem(learningDescription, onBible) }
            item { ProSprintQuickLookItem(onQuickLook) }
            // Static footer text that ends the list.
            item {
                ProChineseText(
                    text = "正式考试尚未开通，现阶段只使用盲测模考存档，不推测真实考场表现。",
                    color = profileSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 18.sp,
                )
            }
        }
    }
}

/**
 * Stacks a small label over a large value on a tint of the given colour at 10% alpha; the caller's
 * modifier carries weight(1f), so the three tiles split the row evenly.
 */
@Composable
internal fun SprintMetric(label: String, value: String, color: Color, modifier: Modifier) {
    Column(
        modifier = modifier
            .background(color.copy(alpha = 0.10f), RoundedCornerShape(16.dp))
            .padding(13.dp),
    ) {
        ProChineseText(label, color = profileSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        ProChineseText(
            value,
            modifier = Modifier.padding(top = 4.dp),
            color = color,
            fontSize = 18.sp,
            fontWeight = FontWeight.Black,
        )
    }
}

/**
 * The whole card is clickable through Surface's onClick; one tint sets the border at 20% alpha,
 * the icon circle at 10% and the trailing arrow.
 */
@Composable
internal fun SprintAction(
    icon: ImageVector,
    title: String,
    subtitle: String,
    tint: Color,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(22.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, tint.copy(alpha = 0.20f)),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ProChineseIcon(
                icon,
                null,
                modifier = Modifier.size(44.dp).background(tint.copy(alpha = 0.10f), CircleShape).padding(10.dp),
                tint = tint,
            )
            // The weighted text column takes the leftover width, which pushes the forward arrow to
            // the row's end.
            Column(modifier = Modifier.padding(horizontal = 12.dp).weight(1f)) {
                ProChineseText(title, color = profileText, fontSize = 16.sp, fontWeight = FontWeight.Black)
                ProChineseText(
                    subtitle,
                    color = profileSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 18.sp,
                )
            }
            ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowForward, "打开", tint = tint)
        }
    }
}

internal fun proSprintReadiness(progress: ProSprintMetrics, exams: ProSprintExams): Int {
    // Weighted mix of accuracy, question coverage, no-Chinese accuracy and passed mock exams.
    val denominator = progress.questionCount.coerceIn(1, 600)
    // Answered ids are capped at the denominator, so coverage stays within 0–100; 150 answered of
    // 300 gives 50.
    val coverage = progress.answeredIds.size.coerceAtMost(denominator) * 100 / denominator
    // Each passed mock is worth 50, capped at two, so two passes already score the full 100.
    val examScore = exams.passedCount.coerceAtMost(2) * 50
    // Example: accuracy 80, coverage 50, no-Chinese accuracy 60 and one pass give 28 + 12.5 + 12 +
    // 10 = 62.5. toInt truncates that to 62, and the final clamp keeps the result within 0..100.
    return (
        progress.accuracy * 0.35 +
            coverage * 0.25 +
            progress.noChineseAccuracy * 0.20 +
            examScore * 0.20
        ).toInt().coerceIn(0, 100)
}

/**
 * Produces the sprint state for the CAP catalog: its metrics, the exam history, and the rule and
 * size captions.
 */
internal fun proSprintCapState(
    catalog: ProCapCatalog,
    progress: ProCapProgress,
    now: Long,
    day: String,
): ProSprintState {
    // Gives the percentage of events whose "correct" flag is true, truncated, and 0 for an empty
    // list; 2 of 3 correct gives 66.
    fun accuracy(events: List<JSONObject>): Int =
        if (events.isEmpty()) 0 else events.count { it.optBoolean("correct") } * 100 / events.size

    val questionsById = catalog.questions.associateBy { it.id }
    // Drops answers to unknown ids and answers saved under a different question signature. It also
    // drops timestamps outside 1..now plus five minutes, so a missing "at" (read as 0) or a
    // far-future time is excluded.
    val current = progress.events.filter { event ->
        val question = questionsById[event.optString("id")]
        question != null &&
            event.optString("signature") == question.signature &&
            event.optLong("at").let { it in 1..(now + 300_000) }
    }
    // An event counts as no-Chinese only when it has a "strict" key set to true.
    val noChinese = current.filter { it.has("strict") && it.optBoolean("strict") }
    // Repeated answers to one question count once in answeredIds. wrongIds keeps only ids still in
    // the catalog, so removed questions drop out.
    val metrics = ProSprintMetrics(
        questionCount = questionsById.size,
        answeredIds = current.map { it.optString("id") }.toSet(),
        wrongIds = progress.wrong.intersect(questionsById.keys),
        accuracy = accuracy(current),
        todayAnswered = progress.dailySession(day)?.answers?.size ?: 0,
        noChineseAnswered = noChinese.size,
        noChineseAccuracy = accuracy(noChinese),
        dailyTarget = progress.dailySession(day)?.questions?.size?.takeIf { it > 0 }
            ?: StudyPolicy.dailyQuestionTarget("CAP_KB"),
    )
    // Each history entry becomes one attempt holding its wrong count, pass flag and number of
    // questions.
    val exams = ProSprintExams(progress.history.map { ProSprintAttempt(it.wrong, it.passed, it.questions.size) })
    // Converts seconds to whole minutes by integer division, so any leftover seconds are dropped.
    val rule = "${catalog.rule.questionCount} 题·${catalog.rule.durationSeconds / 60} 分钟，最多错 ${catalog.rule.maxErrors} 题"
    val meta = "${catalog.questions.size} 道官方原题与原始 A/B/C 选项"
    return ProSprintState(metrics, exams, rule, meta)
}

// The plan's rows, each drawn by its item class.
@Composable
internal fun LazyItemScope.ProSprintDailyItem(progress: ProSprintMetrics, onDaily: () -> Unit) = with(SprintDailyActionItem(progress, onDaily)) { Content() }

/**
 * Builds a SprintWrongActionItem and renders its Content within this item scope.
 */
@Composable
internal fun LazyItemScope.ProSprintWrongItem(progress: ProSprintMetrics, onWrong: () -> Unit) = with(SprintWrongActionItem(progress, onWrong)) { Content() }

/**
 * Builds a SprintSmartMistakesActionItem from the callback alone, since this row shows no progress
 * figures.
 */
@Composable
internal fun LazyItemScope.ProSprintSmartMistakesItem(onSmartMistakes: () -> Unit) = with(SprintSmartMistakesActionItem(onSmartMistakes)) { Content() }

/**
 * Calls the result of SprintKeywordsItem(onKeywords) as a function to draw the row.
 */
@Composable
internal fun LazyItemScope.ProSprintKeywordsItem(onKeywords: () -> Unit) = SprintKeywordsItem(onKeywords)()

/**
 * Passes the caller's learningDescription through to SprintBibleItem together with the click
 * callback.
 */
@Composable
internal fun LazyItemScope.ProSprintBibleItem(learningDescription: String, onBible: () -> Unit) = SprintBibleItem(learningDescription, onBible)()

/**
 * Unlike the other wrappers, this row needs no LazyItemScope receiver and draws a plain
 * SprintAction with a purple tint.
 */
@Composable
internal fun ProSprintQuickLookItem(onQuickLook: () -> Unit) =
    SprintAction(Icons.Rounded.Bolt, "考前速看", "考前最后看一遍关键规则、公式和易错点", Color(0xFF8B58DF), onQuickLook)

/** The plan's head: the readiness figure from proSprintReadiness, its bar and the mock archive line. */
@Composable
internal fun ReadinessPanel(description: String, readiness: Int, exams: ProSprintExams) {
    Surface(shape = RoundedCornerShape(26.dp), color = cardBackground, border = BorderStroke(1.dp, cardBorder)) {
        Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            ProChineseText("考前准备度", color = profileSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // Turns green at 80 and above and stays blue below it; the bar uses the same
            // threshold.
            ProChineseText("$readiness%", color = if (readiness >= 80) successGreen else primaryBlue, fontSize = 34.sp, fontWeight = FontWeight.Black)
            // Maps the percentage to the bar's 0–1 range, so 62 fills 0.62 of the track.
            LinearProgressIndicator(
                progress = { readiness / 100f },
                modifier = Modifier.fillMaxWidth().height(8.dp),
                color = if (readiness >= 80) successGreen else primaryBlue,
                trackColor = softBlue,
            )
            ProChineseText(description, color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            // Shows a no-records line when there are no attempts; otherwise it gives the attempt
            // and pass counts.
            ProChineseText(
                if (exams.attempts.isEmpty()) "还没有模拟考记录" else "模拟考 ${exams.attempts.size} 次，通过 ${exams.passedCount} 次",
                color = profileText,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

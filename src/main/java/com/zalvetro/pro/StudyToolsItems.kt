/*
 * Composable pieces, each meant to render one item in a lazy list, build the study tools screens:
 * a header over four study tabs, a true-or-false question card, a true-or-false lesson quiz, a
 * multiple-choice CAP lesson quiz, and a browser for judgment patterns. None of them holds the
 * screen's state. The caller passes in MutableState and MutableIntState holders, and these
 * functions read and write them, so one holder can drive several items at once. In the lesson
 * quiz, the answer buttons set the selected answer, quizFeedback counts a correct answer once, and
 * quizNextButton moves the index on and resets the answer and the rule toggle. Both quiz kinds
 * store their result as a JSON string in the pro_lesson_quiz preferences, under a key made of the
 * track name and the lesson id.
 */
package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject
import java.util.Locale

/**
 * A shared tab index points into this list, so the list order fixes what indices 0 to 3 mean for
 * every composable that reads that index.
 */
private val studyTabs = listOf("数字速记", "易混淆对照", "薄弱知识点", "真假题规律")

@Composable
private fun StudyTabRow(tab: MutableIntState) {
    // A chip is selected when the shared index equals its position, and a click writes that
    // position back. Every item that reads the same holder then recomposes together.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        studyTabs.forEachIndexed { index, label ->
            FilterChip(selected = tab.intValue == index, onClick = { tab.intValue = index }, label = { ProChineseText(label, fontSize = 12.sp) })
        }
    }
}

@Composable
internal fun LazyItemScope.studyHeader(tab: MutableIntState) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        ProChineseText("学习工具", fontSize = 26.sp, fontWeight = FontWeight.Black, color = deepBlue)
        StudyTabRow(tab)
    }
}

@Composable
internal fun LazyItemScope.studyBackBar(onBack: (() -> Unit)?, tab: MutableIntState) {
    // With no back handler the bar renders nothing, not even the tab label.
    if (onBack == null) return
    Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
        IconButton(onClick = onBack, content = StudyToolsBackIcon.lambda)
        // coerceIn keeps an out-of-range index from throwing. For example, 7 becomes 3 and shows
        // the last label, and -1 becomes 0 and shows the first.
        ProChineseText(studyTabs[tab.intValue.coerceIn(0, studyTabs.lastIndex)], fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun LazyItemScope.studyCompactHeader(tab: MutableIntState) {
    // Shows the same tab row as studyHeader, without the large title.
    StudyTabRow(tab)
}

@Composable
internal fun LazyItemScope.lessonListHeader() {
    ProChineseText("按你的错题、复习和小测记录排序，最需要补的知识点在前。", color = Color.Gray, fontSize = 13.sp)
}

@Composable
internal fun LazyItemScope.emptyQuizNotice() {
    ProChineseText("当前驾照和搜索条件下暂无可练的题目。", color = Color.Gray)
}

@Composable
internal fun StudyToolsQueryLabel() {
    ProChineseText("搜索意大利语或中文")
}

/**
 * Returns the content lambda instead of drawing it, so the caller can hand it to a slot. The
 * lambda captures the query holder, and a tap sets the query to an empty string.
 */
internal fun StudyToolsQueryTrailingIcon(query: MutableState<String>): @Composable () -> Unit = {
    IconButton(onClick = { query.value = "" }) { Icon(Icons.Outlined.Close, contentDescription = "清除") }
}

/** One question of the number or comparison tab: answer it, then read its rule. */
@Composable
internal fun StudyToolsQuestionCardContent(question: ProQuestion, track: ProTrack, mode: MutableIntState) {
    // The state is keyed on question.id, so the card forgets the earlier choice when it shows
    // another question. Null means the question is unanswered.
    val chosen = remember(question.id) { mutableStateOf<Boolean?>(null) }
    val explanation = question.explanation
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        ProChineseText("官方题号 ${question.officialNumber} · ${track.label}", color = Color.Gray, fontSize = 12.sp)
        ProChineseText(question.italian, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        question.chinese?.let { ProChineseText(it, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp) }
        val answer = chosen.value
        // Until a choice is made only the two buttons show. After that they are replaced by the
        // verdict, and the choice cannot be changed on this card.
        if (answer == null) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Button(onClick = { chosen.value = true }, Modifier.weight(1f)) { ProChineseText("VERO 对") }
                OutlinedButton(onClick = { chosen.value = false }, Modifier.weight(1f)) { ProChineseText("FALSO 错") }
            }
        } else {
            // Compares the chosen Boolean with question.answer. For example, picking VERO (true)
            // on a question whose answer is false makes right false, and the line then names FALSO
            // as the correct answer.
            val right = answer == question.answer
            ProChineseText(
                if (right) "✓ 答对了" else "✕ 答错了 · 正确答案 ${if (question.answer) "VERO" else "FALSO"}",
                color = if (right) successGreen else errorRed, fontWeight = FontWeight.Black,
            )
            explanation?.let { ProChineseText(it.rule, fontSize = 14.sp) }
            if (mode.intValue == 0) {
                // Collects every run of digits in the Italian text, in order and keeping
                // duplicates. For example, "50 km/h entro 100 m" gives "50 · 100", and a decimal
                // such as "0,5" gives the two numbers 0 and 5. If there are no digits, no line is
                // shown.
                val numbers = Regex("""\d+""").findAll(question.italian).map { it.value }.toList()
                if (numbers.isNotEmpty()) ProChineseText("记住数字：${numbers.joinToString(" · ")}", color = textBlue, fontWeight = FontWeight.Bold)
            } else {
                // When mode is not 0, each comparison of the explanation gets one line. With no
                // explanation or no comparisons, only the rule or nothing at all appears.
                explanation?.comparisons?.forEach { ProChineseText("${it.conceptA} ↔ ${it.conceptB}：${it.difference}", color = textBlue, fontSize = 13.sp) }
            }
        }
    }
}

// Lesson quiz.

@Composable
internal fun LazyItemScope.quizProgressHeader(picked: List<ProQuestion>, index: MutableIntState) {
    // The index is zero-based, so the first question reads 1 / size.
    ProChineseText("本课小测 · 第 ${index.intValue + 1} / ${picked.size} 题", color = textBlue, fontWeight = FontWeight.Black)
}

@Composable
internal fun LazyItemScope.quizSpacer() {
    Spacer(Modifier.height(0.dp))
}

@Composable
internal fun LazyItemScope.quizStyleRow(style: MutableIntState) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // These chips only ever set style to 2 or 1. Any other value, such as one produced by
        // quizNextButton, leaves both chips unselected.
        FilterChip(selected = style.intValue == 2, onClick = { style.intValue = 2 }, label = { ProChineseText("只看意大利语") })
        FilterChip(selected = style.intValue == 1, onClick = { style.intValue = 1 }, label = { ProChineseText("显示中文") })
    }
}

@Composable
internal fun LazyItemScope.quizImage(path: String) {
    ProAssetImage(path, "题目图片", Modifier.fillMaxWidth().height(200.dp))
}

@Composable
internal fun LazyItemScope.quizQuestionText(question: ProQuestion) {
    ProChineseText(question.italian, fontSize = 19.sp, fontWeight = FontWeight.Bold)
}

@Composable
internal fun LazyItemScope.quizTitleRow(question: ProQuestion) {
    ProChineseText("官方题号 ${question.officialNumber}", color = Color.Gray, fontSize = 12.sp)
}

@Composable
internal fun LazyItemScope.quizOptionsTop(question: ProQuestion) {
    ProChineseText("先只读意大利语，判断对错。", color = Color.Gray, fontSize = 13.sp)
}

@Composable
internal fun LazyItemScope.quizOptionsBottom(question: ProQuestion) {
    ProChineseText(question.chinese ?: "本题暂无中文翻译。", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
internal fun LazyItemScope.quizAnswerButtons(showRule: MutableState<Boolean>, selected: MutableState<Boolean?>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The button is disabled once an answer exists, and onClick also refuses to overwrite
            // one. The first choice therefore stands until quizNextButton sets selected back to
            // null.
            Button(onClick = { if (selected.value == null) selected.value = true }, Modifier.weight(1f), enabled = selected.value == null) { ProChineseText("VERO 对") }
            Button(onClick = { if (selected.value == null) selected.value = false }, Modifier.weight(1f), enabled = selected.value == null) { ProChineseText("FALSO 错") }
        }
        // Toggles the rule whether or not the question has been answered. quizFeedback reads the
        // same flag to decide whether to show the rule.
        TextButton(onClick = { showRule.value = !showRule.value }) { ProChineseText(if (showRule.value) "收起规则" else "先看规则") }
    }
}

@Composable
internal fun LazyItemScope.quizFeedback(question: ProQuestion, selected: MutableState<Boolean?>, showRule: MutableState<Boolean>, correct: MutableIntState) {
    val answer = selected.value
    // Each answered question counts once, when its answer is given.
    val counted = rememberSaveable(question.id) { mutableStateOf(false) }
    // Runs again whenever the question or the answer changes. Because counted is set before the
    // increment, a right answer adds exactly one for this question id even if the effect runs
    // again. Wrong answers never change correct.
    LaunchedEffect(question.id, answer) {
        if (answer == question.answer && !counted.value) {
            counted.value = true
            correct.intValue++
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The verdict appears only after an answer. The rule on the next line can appear before
        // one.
        if (answer != null) ProChineseText(if (answer == question.answer) "✓ 答对了" else "✕ 答错了", color = if (answer == question.answer) successGreen else errorRed, fontWeight = FontWeight.Black)
        if (showRule.value) question.explanation?.let { ProChineseText(it.rule, fontSize = 14.sp) }
    }
}

@Composable
internal fun LazyItemScope.quizExplanation(question: ProQuestion, track: ProTrack, selected: MutableState<Boolean?>) {
    // A question without an explanation renders nothing here, not even the correct answer.
    val explanation = question.explanation ?: return
    CourseSection("正确答案 ${if (question.answer) "VERO" else "FALSO"}", explanation.shortAnswer + "\n" + explanation.rule, soft = true)
}

@Composable
internal fun LazyItemScope.quizNextButton(index: MutableIntState, selected: MutableState<Boolean?>, showRule: MutableState<Boolean>, style: MutableIntState, picked: List<ProQuestion>) {
    // The steps run in order: the index moves first, so StudyPolicy.language receives the new
    // index. The answer and the rule toggle are then cleared for the next question. The label is
    // computed from the index before the click, so with 10 questions, index 9 shows the results
    // label.
    Button(onClick = {
        index.intValue++
        selected.value = null
        showRule.value = false
        style.intValue = StudyPolicy.language(index.intValue)
    }, Modifier.fillMaxWidth()) { ProChineseText(if (index.intValue + 1 == picked.size) "查看结果" else "下一题") }
}

@Composable
internal fun LazyItemScope.quizResultHeader(picked: List<ProQuestion>, correct: MutableIntState) {
    ProChineseText("本课小测完成：答对 ${correct.intValue} / ${picked.size}", fontSize = 22.sp, fontWeight = FontWeight.Black)
}

/** Keeps the result under "<goal>|<lesson id>" in pro_lesson_quiz, once per round. */
@Composable
internal fun LazyItemScope.quizResultActions(context: Context, track: ProTrack, lesson: ProLesson, picked: List<ProQuestion>, finished: MutableState<Boolean>, correct: MutableIntState) {
    // Keyed on lesson.id, so the effect starts once for a lesson. The finished flag stops a second
    // write if the effect starts again for the same round. commit writes synchronously, and
    // finished turns true only after it returns. The stored JSON holds correct, total and the time
    // in milliseconds.
    LaunchedEffect(lesson.id) {
        if (!finished.value) {
            context.getSharedPreferences("pro_lesson_quiz", Context.MODE_PRIVATE).edit()
                .putString("${track.name}|${lesson.id}", JSONObject().put("correct", correct.intValue).put("total", picked.size).put("at", System.currentTimeMillis()).toString())
                .commit()
            finished.value = true
        }
    }
    // The saved notice depends only on the finished flag, so it also shows if finished was already
    // true before this item appeared.
    if (finished.value) ProChineseText("成绩已记录，会用于薄弱知识点排序。", color = Color.Gray, fontSize = 13.sp)
}

@Composable
internal fun LazyItemScope.quizEmptyNotice() {
    ProChineseText("本课暂无当前驾照可用的关联真题。", color = Color.Gray)
}

// CAP lesson quiz.

@Composable
internal fun LazyItemScope.capQuizHeader(lesson: ProLesson) {
    ProChineseText("本课小测 · ${lesson.titleZh}", fontSize = 22.sp, fontWeight = FontWeight.Black)
}

@Composable
internal fun LazyItemScope.capQuizProgress(round: MutableState<ProCapLessonQuizRound>) {
    // round.value.index is zero-based, so the count starts at 1.
    ProChineseText("第 ${round.value.index + 1} / ${round.value.questions.size} 题", color = textBlue, fontWeight = FontWeight.Black)
}

@Composable
internal fun LazyItemScope.capQuizSpacer() {
    Spacer(Modifier.height(0.dp))
}

@Composable
internal fun LazyItemScope.capQuizStatus(style: MutableIntState) {
    // Switches style between 1 and 2. From any other value, a click sets it to 1.
    FilterChip(selected = style.intValue == 1, onClick = { style.intValue = if (style.intValue == 1) 2 else 1 }, label = { ProChineseText("提示") })
}

@Composable
internal fun LazyItemScope.capQuizQuestion(question: ProCapQuestion) {
    ProChineseText(question.italian, fontSize = 19.sp, fontWeight = FontWeight.Bold)
}

@Composable
internal fun LazyItemScope.capQuizTitle(question: ProCapQuestion) {
    ProChineseText("CAP KB 官方题号 ${question.officialNumber}", color = Color.Gray, fontSize = 12.sp)
}

/** One option; once answered, the correct one turns green and a wrong choice red. */
@Composable
internal fun LazyItemScope.capOptionRow(option: ProCapOption, answer: String?, question: ProCapQuestion) {
    // The order of the branches matters. The correct key is checked before the chosen key, so a
    // right answer turns green, not red. Before an answer, every option shares one colour. After
    // an answer, options that are neither correct nor chosen get the secondary colour.
    val color = when {
        answer == null -> profileText
        option.key == question.correctOptionKey -> successGreen
        option.key == answer -> errorRed
        else -> profileSecondary
    }
    ProCapOptionContent(option, color)
}

@Composable
internal fun LazyItemScope.capQuizSpeak(context: Context, question: ProCapQuestion, speech: MutableState<TextToSpeech?>, voiceReady: MutableState<Boolean>) {
    // Disabled until the voice is ready. If the engine is null, both calls do nothing. QUEUE_FLUSH
    // drops speech still queued, and the question id serves as the utterance id.
    TextButton(enabled = voiceReady.value, onClick = {
        speech.value?.language = Locale.ITALIAN
        speech.value?.speak(question.italian, TextToSpeech.QUEUE_FLUSH, null, question.id)
    }) { ProChineseText("朗读题目") }
}

@Composable
internal fun LazyItemScope.capQuizHintOff() {
    ProChineseText("先只看意大利语作答。", color = Color.Gray, fontSize = 13.sp)
}

@Composable
internal fun LazyItemScope.capQuizHintOn(question: ProCapQuestion) {
    // Joins the option keys in their list order, for example "A / B / C".
    ProChineseText("提示：逐个对比 ${question.options.joinToString(" / ") { it.key }} 与题干的关键词。", color = textBlue, fontSize = 13.sp)
}

@Composable
internal fun LazyItemScope.capQuizFeedback(showRule: MutableState<Boolean>, answer: String?) {
    // Shown only while the answer is null and showRule is on. capQuizSkip turns showRule on just
    // before it submits as unsure.
    if (answer == null && showRule.value) ProChineseText("已标记为不确定，提交后会计入需复习。", color = Color(0xFF9A6514), fontSize = 13.sp)
}

/** The option keys to choose from. */
@Composable
internal fun LazyItemScope.capQuizSubmit(question: ProCapQuestion, choice: MutableState<String?>) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Picking a chip only records the key in choice. Nothing is submitted until one of the
        // capQuizSkip buttons is pressed.
        question.options.forEach { option ->
            FilterChip(selected = choice.value == option.key, onClick = { choice.value = option.key }, label = { ProChineseText(option.key) })
        }
    }
}

/** Submits the chosen key, as sure or as unsure. */
@Composable
internal fun LazyItemScope.capQuizSkip(choice: MutableState<String?>, round: MutableState<ProCapLessonQuizRound>, showRule: MutableState<Boolean>) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // answer returns a new round or null. The holder is replaced only when the result is
        // non-null, so a null result leaves the round as it was. The second argument is false for
        // a sure answer and true for an unsure one.
        Button(enabled = choice.value != null, onClick = { choice.value?.let { key -> round.value.answer(key, false)?.let { round.value = it } } }, modifier = Modifier.weight(1f)) { ProChineseText("提交") }
        OutlinedButton(enabled = choice.value != null, onClick = {
            showRule.value = true
            choice.value?.let { key -> round.value.answer(key, true)?.let { round.value = it } }
        }, modifier = Modifier.weight(1f)) { ProChineseText("不确定，提交") }
    }
}

@Composable
internal fun LazyItemScope.capQuizDoneHeader(round: MutableState<ProCapLessonQuizRound>) {
    // The count shown is confirmedCorrect, taken from the round.
    ProChineseText("完成：确定答对 ${round.value.confirmedCorrect} / ${round.value.questions.size}", fontSize = 22.sp, fontWeight = FontWeight.Black)
}

/**
 * Keeps the round's result in pro_lesson_quiz, unless the licence, the questions or the account
 * changed since the round began.
 */
@Composable
internal fun LazyItemScope.capQuizDoneActions(
    catalog: ProCapCatalog?, lesson: ProLesson, learning: ProLearningBundle, track: ProTrack, warning: MutableState<Boolean>,
    account: ProDirectAccount, learningOwner: String?, round: MutableState<ProCapLessonQuizRound>, context: Context, published: MutableState<Boolean>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Once the result is published, the button is gone, so it can be recorded only once per
        // published flag.
        if (!published.value) Button(onClick = {
            val live = catalog?.let { ProCapLessonBinding.questions(lesson, learning, it, track) }.orEmpty()
            if (!round.value.completed || !round.value.matches(live) || account.userID != learningOwner) warning.value = true
            else {
                // Uses the same preferences name, the same key and the same JSON fields as
                // quizResultActions. A CAP result and a lesson quiz result for the same track and
                // lesson therefore overwrite each other.
                context.getSharedPreferences("pro_lesson_quiz", Context.MODE_PRIVATE).edit()
                    .putString("${track.name}|${lesson.id}", JSONObject().put("correct", round.value.confirmedCorrect).put("total", round.value.questions.size).put("at", System.currentTimeMillis()).toString())
                    .commit()
                published.value = true
            }
        }, Modifier.fillMaxWidth()) { ProChineseText("记录本课成绩") }
        // The warning is drawn in this item's LazyItemScope. Nothing here clears the warning flag,
        // so it stays after a later successful publish.
        if (warning.value) StudyToolsStateChangedWarning.lambda(this@capQuizDoneActions)
    }
}

@Composable
internal fun LazyItemScope.capQuizDoneNotice() {
    ProChineseText("成绩已记录。", color = successGreen, fontWeight = FontWeight.Bold)
}

// Judgment patterns.

@Composable
internal fun LazyItemScope.judgmentHeader(fullList: Boolean, back: () -> Unit, track: ProTrack) {
    Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
        // The back button appears only when fullList is false.
        if (!fullList) IconButton(onClick = back, content = StudyToolsBackIcon.lambda)
        Column {
            ProChineseText("真假题规律", fontSize = 24.sp, fontWeight = FontWeight.Black, color = deepBlue)
            ProChineseText(track.label, color = Color.Gray, fontSize = 12.sp)
        }
    }
}

@Composable
internal fun LazyItemScope.judgmentBandPicker(band: MutableIntState) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The band index follows the label order: 0 is all VERO, 1 is all FALSO, and 2 is patterns
        // the words cannot decide.
        listOf("全部 VERO", "全部 FALSO", "不能凭词判断").forEachIndexed { index, label ->
            FilterChip(selected = band.intValue == index, onClick = { band.intValue = index }, label = { ProChineseText(label, fontSize = 12.sp) })
        }
    }
}

@Composable
internal fun LazyItemScope.judgmentFilterRow(minReps: MutableIntState) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The chips offer the values 5, 10 and 20. Any other minReps value leaves every chip
        // unselected.
        listOf(5, 10, 20).forEach { value ->
            FilterChip(selected = minReps.intValue == value, onClick = { minReps.intValue = value }, label = { ProChineseText("至少 $value 题") })
        }
    }
}

@Composable
internal fun LazyItemScope.judgmentLoading() {
    ProChineseText("正在统计题库…", color = Color.Gray)
}

@Composable
internal fun LazyItemScope.judgmentFailed() {
    ProChineseText("规律数据暂时无法读取。", color = errorRed)
}

@Composable
internal fun LazyItemScope.judgmentNoMatch() {
    ProChineseText("当前筛选下没有词组。", color = Color.Gray)
}

@Composable
internal fun LazyItemScope.judgmentStatRow(stat: JudgmentStat, opened: MutableState<JudgmentStat?>) {
    // Tapping the card writes this stat into opened. Whoever reads opened decides what the detail
    // view shows.
    Card(
        onClick = { opened.value = stat },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) { JudgmentStatCardContent(stat) }
}

@Composable
internal fun LazyItemScope.judgmentDetailInfo(stat: JudgmentStat) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (stat.meaning.isNotBlank()) ProChineseText(stat.meaning)
        // The question count is the size of stat.indices, and the group count comes directly from
        // groupCount.
        ProChineseText("共 ${stat.indices.size} 题 · 涉及 ${stat.groupCount} 题组", color = Color.Gray, fontSize = 12.sp)
    }
}

@Composable
internal fun LazyItemScope.judgmentAnswerFilter(filter: MutableIntState) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The filter index follows the label order: 0 is all, 1 is VERO and 2 is FALSO.
        listOf("全部", "VERO", "FALSO").forEachIndexed { index, label ->
            FilterChip(selected = filter.intValue == index, onClick = { filter.intValue = index }, label = { ProChineseText(label) })
        }
    }
}

/** A question of the opened pattern; its answer and rule show once the learner has judged it. */
@Composable
internal fun LazyItemScope.judgmentQuestionRow(question: ProQuestion, stat: JudgmentStat) {
    // Keyed on question.id, so the reveal flag resets when the row shows another question. Unlike
    // rememberSaveable, it is not kept across a configuration change.
    val reveal = remember(question.id) { mutableStateOf(false) }
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = cardBackground, border = BorderStroke(1.dp, cardBorder)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            ProChineseText(question.italian, fontWeight = FontWeight.Bold)
            // Both the toggle and the button label are delegated and share the same reveal holder,
            // so the label follows the revealed state.
            OutlinedButton(onClick = { JudgmentRevealToggle(reveal) }) { JudgmentRevealLabel(reveal) }
            if (reveal.value) {
                ProChineseText(if (question.answer) "VERO" else "FALSO", color = if (question.answer) successGreen else errorRed, fontWeight = FontWeight.Black)
                question.chinese?.let { ProChineseText(it, fontSize = 14.sp) }
                question.explanation?.let { ProChineseText(it.rule, color = Color.Gray, fontSize = 13.sp) }
            }
        }
    }
}

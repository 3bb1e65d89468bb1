/*
 * Builds the feedback shown after a practice answer, for two question types. For true/false
 * questions, the user's Boolean is compared with the question's answer. For option questions, the
 * selected key is compared with the correct key. Each screen compares first, picks a success or
 * error accent from the result, then stacks cards of explanation text, using fallback text when
 * fields are blank or absent. The true/false screen also looks up glossary keywords, a word-radar
 * match and a contrast pair, and keeps one local flag that opens the contrast-pair dialog. Small
 * private composables draw the repeated tiles, numbered steps and titled sections.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.MenuBook
import androidx.compose.material.icons.rounded.Cancel
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Radar
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Draws the feedback column for a true/false question. The header slot is placed right after the
 * summary card, and the footer slot after the optional explanation sections. The default track is
 * the question's first track, so a question with an empty track list needs an explicit track, or
 * first() throws. onReason is wired to a selector that appears only after a wrong answer, and
 * onConfidence is handed to the teacher action.
 */
@Composable
fun ProAnswerFeedback(
    question: ProQuestion,
    answer: Boolean,
    hint: String?,
    glossary: List<ProPracticeWordMeaning>,
    selectedReason: String?,
    onReason: (String) -> Unit,
    modifier: Modifier = Modifier,
    track: ProTrack = question.tracks.first(),
    contrastPool: List<ProQuestion> = emptyList(),
    showExplanation: Boolean = true,
    header: @Composable () -> Unit = {},
    footer: @Composable () -> Unit = {},
    onConfidence: (Boolean) -> Unit = {}
) {
    val context = LocalContext.current
    // The repository is rebuilt only when the context, track or pool changes; below, it serves
    // only to decide whether this question has a contrast pair.
    val repository = remember(context, track, contrastPool) {
        ProContrastPairRepository(context, track, contrastPool)
    }
    // Dialog visibility lives in plain remember state, so it starts hidden whenever this
    // composable enters composition; the review button sets it and dismissal clears it.
    var showContrastPair by remember { mutableStateOf(false) }
    if (showContrastPair) {
        Dialog(
            onDismissRequest = { showContrastPair = false },
            properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
        ) {
            // The dialog's own close callback clears the same flag as dismissing it from outside.
            ProContrastPairDialog(context, contrastPool, track, question) { showContrastPair = false }
        }
    }
    // Example: answering false on a question whose answer is true gives correct = false, so the
    // accent is errorRed and the wrong-answer titles are chosen below.
    val correct = answer == question.answer
    val accent = if (correct) successGreen else errorRed
    val explanation = question.explanation
    // Prefers the full rule, then the short answer, then fixed fallback text; blank strings count
    // as missing, so a rule of "  " with short answer "X" yields "X".
    val finalRule = explanation?.rule?.takeIf { it.isNotBlank() }
        ?: explanation?.shortAnswer?.takeIf { it.isNotBlank() }
        ?: "这道题的详细解析暂未提供。"
    // Reverses that preference, so the summary card gets the short answer when present, while step
    // 2 below always shows finalRule.
    val singleRule = explanation?.shortAnswer?.takeIf { it.isNotBlank() } ?: finalRule
    // A null explanation or null traps both become an empty list, which later selects step 3's
    // fallback text.
    val traps = explanation?.traps.orEmpty()

    Column(modifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // In dark theme the card uses a faint tint of the accent; in light theme it uses a fixed
        // colour chosen by correctness.
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = if (isSystemInDarkTheme()) accent.copy(alpha = 0.08f) else Color(if (correct) 0xFFE4F8ED else 0xFFFFF2F3),
            border = BorderStroke(1.dp, accent.copy(alpha = 0.20f))
        ) {
            ProAnswerFeedbackSummary(
                correct,
                question,
                accent,
                showExplanation,
                track,
                hint,
                traps,
                answer,
                singleRule
            )
        }
        header()

        Surface(shape = RoundedCornerShape(26.dp), color = cardBackground, border = BorderStroke(1.dp, cardBorder)) {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ProChineseIcon(Icons.AutoMirrored.Rounded.MenuBook, null, Modifier.size(20.dp))
                    ProChineseText("深度解析", Modifier.padding(start = 7.dp), fontSize = 17.sp, fontWeight = FontWeight.Black)
                }
                // Step 1 falls back to the Italian text when there is no non-blank Chinese text.
                val questionChinese = question.chinese?.takeIf { it.isNotBlank() } ?: question.italian
                ProFeedbackCoachStep("1", "这题在问什么", questionChinese, textBlue)
                // The title names the question's correct answer, not the user's, and always uses
                // the success colour.
                ProFeedbackCoachStep("2", "为什么是 ${if (question.answer) "Vero" else "Falso"}", finalRule, successGreen)
                // Each trap becomes one "cue：explanation" line; with no traps the joined string is
                // empty and ifBlank substitutes the fallback, while the title switches with
                // correctness.
                ProFeedbackCoachStep(
                    "3",
                    if (correct) "容易误判的地方" else "你可能错在哪里",
                    traps.joinToString("\n") { "${it.cue}：${it.explanation}" }
                        .ifBlank { "本题暂未提供易错点说明。" },
                    Color(0xFFFF922B)
                )
            }
        }

        // Not remembered, so keywords are recomputed on every recomposition; the card below
        // appears only when at least one keyword matches.
        val lookup = ProPracticeWords.keywords(question.italian, glossary, 3)
        if (lookup.isNotEmpty()) {
            Surface(shape = RoundedCornerShape(24.dp), color = softBlue, border = BorderStroke(1.dp, textBlue.copy(alpha = 0.18f))) {
                Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        ProChineseIcon(Icons.Rounded.Search, null, Modifier.size(19.dp), tint = textBlue)
                        ProChineseText(
                            "关键词怎么抓",
                            Modifier.padding(start = 7.dp),
                            color = textBlue,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                    // Shows the Italian sentence with every keyword occurrence styled in the
                    // card's colours, followed by one "word = meaning" line per keyword.
                    ProChineseText(
                        highlightFeedbackSentence(question.italian, lookup, textBlue, softBlue),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 22.sp
                    )
                    lookup.forEach {
                        ProChineseText(
                            "${it.word} = ${it.meaning}",
                            color = textBlue,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                }
            }
        }

        // The radar lookup is cached per question id, track, pool and keyword list; a null result
        // hides both the answer-hint card and the radar card.
        val traffic = remember(question.id, track, contrastPool, lookup) {
            ProFeedbackRadar.matches(question, track, contrastPool, lookup)
        }
        if (traffic != null) {
            val examTerms = listOf(
                "sempre",
                "mai",
                "vietato",
                "obbligatorio",
                "senza",
                "salvo",
                "esclusivamente"
            )
            // The hint card is nested inside the radar check, so it needs both a radar match and
            // at least one of these terms in the Italian text, as judged by
            // ProFeedbackRadar.contains.
            if (examTerms.any { ProFeedbackRadar.contains(question.italian, it) }) {
                // The suggested answer and its colour come from the question's answer, whatever
                // the user chose.
                val suggestedAnswer = if (question.answer) "Vero" else "Falso"
                val answerColor = if (question.answer) successGreen else errorRed
                Surface(
                    shape = RoundedCornerShape(22.dp),
                    color = answerColor.copy(alpha = 0.08f),
                    border = BorderStroke(1.dp, answerColor.copy(alpha = 0.30f))
                ) {
                    Row(
                        Modifier.fillMaxWidth().padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Surface(
                            Modifier.size(36.dp),
                            shape = CircleShape,
                            color = answerColor
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                ProAnswerBadge(question)
                            }
                        }
                        Column(
                            Modifier.padding(start = 12.dp)
                        ) {
                            ProChineseText(
                                "做题秒杀规律 · 遇到此题选 $suggestedAnswer",
                                color = answerColor,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Black
                            )
                            ProChineseText(
                                "先看完整句子，再结合上面的规则判断。",
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                lineHeight = 18.sp
                            )
                        }
                    }
                }
            }
            // The radar card always shows once traffic is non-null, whether or not the hint card
            // above appeared.
            Surface(
                shape = RoundedCornerShape(24.dp),
                color = Color(0xFFF7F2FF),
                border = BorderStroke(1.dp, Color(0xFF8A55D8).copy(alpha = 0.22f))
            ) {
                Column(
                    Modifier.fillMaxWidth().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(7.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        ProChineseIcon(
                            Icons.Rounded.Radar,
                            null,
                            Modifier.size(19.dp),
                            tint = Color(0xFF8A55D8)
                        )
                        ProChineseText(
                            "易错词雷达",
                            Modifier.padding(start = 7.dp),
                            color = Color(0xFF8A55D8),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                    // Reports the correct answer, so the sentence gives the total number of
                    // questions containing the word and how many of them share this question's
                    // answer.
                    val answerText = if (question.answer) "Vero (正确)" else "Falso (错误)"
                    ProChineseText(
                        "当前驾照全量题库中包含“${traffic.word}”共有 ${traffic.total} 道题，" +
                            "其中 ${traffic.sameAnswer} 道答案是 $answerText。" +
                            "先看完整句子，不能只凭一个词盲选答案。",
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 20.sp
                    )
                }
            }
        }

        // The review button is offered only after a wrong answer, and only when the repository
        // holds a pair for this question id.
        val needsReview = !correct && repository.pairForQuestion(question.id) != null
        if (needsReview) {
            // Tapping it sets the flag that composes the Dialog near the top of this function.
            Surface(
                onClick = {
                    showContrastPair = true
                },
                modifier = Modifier.fillMaxWidth().heightIn(min = 46.dp),
                shape = RoundedCornerShape(18.dp),
                color = softBlue
            ) {}
        }

        // The optional sections follow in a fixed order: the correction if non-blank, one section
        // per comparison, then the mnemonic if non-blank.
        explanation?.correction?.takeIf { it.isNotBlank() }?.let {
            ProFeedbackSection("正确说法", it, textBlue)
        }
        explanation?.comparisons.orEmpty().forEach {
            ProFeedbackSection("${it.conceptA} / ${it.conceptB}", it.difference, textBlue)
        }
        explanation?.mnemonic?.takeIf { it.isNotBlank() }?.let {
            ProFeedbackSection("记忆方式", it, Color(0xFFFF922B))
        }
        footer()

        // The user's answer is passed only when it was wrong, and a correct answer passes null;
        // the action is drawn only if a context comes back, and the lambda's context shadows the
        // LocalContext value above.
        ProQuestionTeacherContext.boolean(
            question,
            track,
            if (correct) null else answer
        )?.let { context ->
            ProQuestionTeacherAction(context, correct, onConfidence)
        }

        if (!correct) {
            // Self-assessment statuses are not shown as a preselected reason
            val reviewStatuses = listOf("确定会了", "蒙的", "不确定", "猜对")
            // The selector appears only for wrong answers, so accent here is always errorRed.
            ProFeedbackReasonSelector(selectedReason?.takeIf { it !in reviewStatuses }, accent, onReason)
        }
    }
}

// Highlights every case-insensitive occurrence of each keyword in the sentence
private fun highlightFeedbackSentence(
    text: String,
    words: List<ProPracticeWordMeaning>,
    color: Color,
    background: Color
): AnnotatedString = buildAnnotatedString {
    // The text is appended once and spans are layered on top, so indexOf positions in text map
    // directly to span ranges.
    append(text)
    // Each keyword restarts its search at 0, so spans from different keywords may overlap; they
    // all use the same style.
    words.forEach { item ->
        var start = 0
        while (start < text.length) {
            // The search resumes just past the previous match, so matches of one word never
            // overlap. Example: "mai" in "Mai e poi mai" matches at 0 and 10, styling 0..3 and
            // 10..13; start then reaches 13, the length, and the loop ends.
            val index = text.indexOf(item.word, start, ignoreCase = true)
            if (index < 0) break
            addStyle(
                SpanStyle(
                    color = color,
                    fontWeight = FontWeight.Black,
                    background = background
                ),
                index,
                index + item.word.length
            )
            start = index + item.word.length
        }
    }
}

/**
 * Draws the feedback card for an option question. Explanation text comes first from the loaded
 * explanation set, then from the course explanation supplied by the composition local, and
 * otherwise from a fallback message that depends on whether a learning image was found. showMascot
 * adds the answer image, and reviewConfidence prefixes the correct-answer line.
 */
@Composable
fun ProCapAnswerFeedback(
    question: ProCapQuestion,
    selected: String,
    showMascot: Boolean,
    reviewConfidence: String? = null
) {
    val context = LocalContext.current.applicationContext
    // Keyed on the application context, so the explanation set is loaded once per time this enters
    // composition, not on each recomposition.
    val explanations = remember(context) { ProContentLoader.capExplanations(context) }
    val explanation = remember(question, explanations) {
        explanations.explanation(question, ProTrack.CAP_KB)
    }
    val learningBundle = LocalProFeedbackLearning.current
    val teacherExplanation = remember(question, learningBundle) {
        ProCapCourseExplanation.text(question, learningBundle, ProTrack.CAP_KB)
    }
    val explanationImages = LocalProLearningImages.current
    // Not remembered, so the image lookup reruns on each recomposition; the reference carries id,
    // text, source version, correct key and each option as "key:italian", with null in the fourth
    // slot.
    val image = ProGoalContent.explanationImage(
        explanationImages,
        ProLearningImageQuestionRef(
            question.id,
            question.italian,
            question.sourceVersion,
            null,
            question.correctOptionKey,
            question.options.map { "${it.key}:${it.italian}" }
        ),
        listOf(ProTrack.CAP_KB),
        ProTrack.CAP_KB
    )
    // Correctness depends only on the selected option versus the correct key
    val correct = selected == question.correctOptionKey
    val accent = if (correct) successGreen else errorRed
    Surface(
        shape = RoundedCornerShape(24.dp),
        color = if (isSystemInDarkTheme()) accent.copy(alpha = 0.08f)
        else Color(if (correct) 0xFFE4F8ED else 0xFFFFF2F3),
        border = BorderStroke(1.dp, accent.copy(alpha = 0.20f))
    ) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ProChineseIcon(
                    if (correct) Icons.Rounded.CheckCircle else Icons.Rounded.Cancel,
                    null,
                    Modifier.size(28.dp),
                    tint = accent
                )
                Column(Modifier.weight(1f).padding(start = 9.dp)) {
                    // The correct heading is larger because the wrong branch adds its own 21sp
                    // line below it.
                    ProChineseText(
                        if (correct) "答对了" else "答错了",
                        color = accent,
                        fontSize = if (correct) 18.sp else 13.sp,
                        fontWeight = FontWeight.Black
                    )
                    if (correct) {
                        // The review confidence prefix is shown only when one was given, so the
                        // text never reads "null".
                        ProChineseText(
                            "${reviewConfidence?.let { "$it · " }.orEmpty()}看懂原因再继续",
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    } else {
                        // The wrong-answer headline changes with whether a loaded explanation
                        // exists.
                        ProChineseText(
                            if (explanation == null) "先看正确选项，再读完整题干。" else "这题要注意",
                            fontSize = 21.sp,
                            fontWeight = FontWeight.Black,
                            lineHeight = 28.sp
                        )
                        ProChineseText(
                            "看懂选项差别，再做下一题。",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                if (showMascot) {
                    ProMascotAnswerImage(ProTrack.CAP_KB, correct, Modifier.size(76.dp))
                }
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both tiles show raw option keys: the chosen one in the result accent, the
                // correct one always in the success colour.
                ProFeedbackResultTile("你选择", selected, accent, Modifier.weight(1f))
                ProFeedbackResultTile("正确答案", question.correctOptionKey, successGreen, Modifier.weight(1f))
            }
            if (explanation != null) {
                if (!correct) {
                    ProChineseText("你选的为什么错", color = errorRed, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    // Looked up by the selected key; a key with no entry shows the fallback
                    // message instead.
                    ProChineseText(
                        explanation.wrongReasons[selected] ?: "这题尚未作答，先理解下面的正确选项。",
                        fontSize = 14.sp,
                        lineHeight = 22.sp
                    )
                }
                ProChineseText(
                    "为什么选 ${question.correctOptionKey}",
                    color = successGreen,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                // A missing translation for the correct key renders as an empty line rather than
                // failing.
                ProChineseText(
                    explanation.optionTranslations[question.correctOptionKey].orEmpty(),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 22.sp
                )
                ProChineseText(explanation.correctReason, fontSize = 14.sp, lineHeight = 22.sp)
                ProChineseText("题目中文", color = textBlue, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                ProChineseText(explanation.questionTranslation, fontSize = 14.sp, lineHeight = 22.sp)
                if (explanation.memoryTip.isNotBlank()) {
                    ProChineseText(
                        "记住：${explanation.memoryTip}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp
                    )
                }
            } else if (teacherExplanation != null) {
                // Reached only when no loaded explanation exists but the course explanation
                // returned text.
                ProChineseText("本题中文讲解", color = textBlue, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                ProChineseText(teacherExplanation, fontSize = 14.sp, lineHeight = 22.sp)
                ProChineseText(
                    "来自轻松学 · 中文讲解草稿",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
            } else {
                // With neither source, the message mentions the image only when one was found; the
                // image itself is drawn after the footer.
                ProChineseText(
                    if (image == null) "中文翻译和解析尚未提供。" else "本图帮助理解考点；完整中文翻译和解析尚未提供。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp
                )
            }
            // The footer card is drawn in every branch, whether or not any explanation exists.
            Surface(
                shape = RoundedCornerShape(18.dp),
                color = cardBackground.copy(alpha = 0.78f),
                border = BorderStroke(1.dp, cardBorder.copy(alpha = 0.75f))
            ) {
                ProCapAnswerFeedbackFooter(question)
            }
            image?.let { LearningSupportImageCard(it) }
        }
    }
}

/**
 * Draws one labelled value tile; the caller's modifier comes first, so its weight applies before
 * the background and padding.
 */
@Composable
private fun ProFeedbackResultTile(
    title: String,
    value: String,
    color: Color,
    modifier: Modifier
) {
    Column(
        modifier
            .background(cardBackground.copy(alpha = 0.88f), RoundedCornerShape(17.dp))
            .padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        ProChineseText(
            title,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
        ProChineseText(value, color = color, fontSize = 18.sp, fontWeight = FontWeight.Black)
    }
}

/**
 * Draws a numbered step, with the number in a filled circle of the given colour and the title and
 * body to its right.
 */
@Composable
private fun ProFeedbackCoachStep(number: String, title: String, body: String, color: Color) {
    Row(verticalAlignment = Alignment.Top) {
        Surface(Modifier.size(28.dp), shape = CircleShape, color = color) {
            Box(contentAlignment = Alignment.Center) {
                ProChineseText(number, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Black)
            }
        }
        Column(Modifier.padding(start = 10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            ProChineseText(title, fontSize = 14.sp, fontWeight = FontWeight.Black)
            ProChineseText(
                body,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 20.sp
            )
        }
    }
}

/**
 * Draws a titled card whose fill and border are low-alpha tints of the accent.
 */
@Composable
private fun ProFeedbackSection(title: String, body: String, accent: Color) {
    Surface(
        shape = RoundedCornerShape(24.dp),
        color = accent.copy(alpha = 0.06f),
        border = BorderStroke(1.dp, accent.copy(alpha = 0.13f))
    ) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
            ProChineseText(title, color = accent, fontSize = 14.sp, fontWeight = FontWeight.Black)
            ProChineseText(body, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 21.sp)
        }
    }
}

/**
 * Wraps the selector content in a bordered card; a null selected means no reason is preselected,
 * and compact is passed through unchanged.
 */
@Composable
fun ProFeedbackReasonSelector(
    selected: String?,
    accent: Color,
    onSelect: (String) -> Unit,
    compact: Boolean = false
) {
    Surface(shape = RoundedCornerShape(22.dp), color = cardBackground, border = BorderStroke(1.dp, cardBorder)) {
        ProFeedbackReasonSelectorContent(selected, compact, onSelect, accent)
    }
}

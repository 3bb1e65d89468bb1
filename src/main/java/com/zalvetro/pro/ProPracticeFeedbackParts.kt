/*
 * Supplies the pieces of answer feedback that a practice screen shows under a question. Three
 * static composition locals carry the goal's lessons, learning images and whole question bank.
 * Their defaults are an empty bundle and empty lists until a practice host provides real values,
 * and a new provided value recomposes everything below it. The contrast dialog builds a
 * ProContrastPairRepository from the context, track and pool. It looks up the pair for the current
 * question id and draws each side through contrastSentence, which highlights the differing
 * segments. The other two composables draw a CAP question's options and a learning image card.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The goal's lessons, for the answer feedback's course explanation; a practice host provides them. */
val LocalProFeedbackLearning = staticCompositionLocalOf { ProLearningBundle(emptyList(), emptyList()) }

/** The goal's learning images, for the answer feedback's explanation image; a practice host provides them. */
val LocalProLearningImages = staticCompositionLocalOf<List<ProLearningImage>> { emptyList() }

/** The goal's whole question bank, which the answer feedback compares a question with; a practice host provides it. */
val LocalProPracticeQuestions = staticCompositionLocalOf<List<ProQuestion>> { emptyList() }

/** Every option of a CAP question, the correct one marked. */
@Composable
internal fun ProCapAnswerFeedbackFooter(question: ProCapQuestion) {
    // Options keep the order of question.options, and only the option whose key equals
    // correctOptionKey turns green and bold; if no key matches, none is marked.
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        question.options.forEach { option ->
            val correct = option.key == question.correctOptionKey
            Row {
                // The key always uses Black weight, and its colour alone shows which option is
                // correct.
                ProChineseText(option.key, color = if (correct) successGreen else profileSecondary, fontSize = 14.sp, fontWeight = FontWeight.Black)
                ProChineseText(option.italian, Modifier.padding(start = 8.dp), color = if (correct) successGreen else profileText, fontSize = 14.sp, fontWeight = if (correct) FontWeight.Bold else FontWeight.Normal)
            }
        }
    }
}

/** A learning image that explains the question, with its titles and note. */
@Composable
internal fun LearningSupportImageCard(image: ProLearningImage) {
    // Uses the same card shape, background and border colours as the other feedback cards.
    Surface(shape = RoundedCornerShape(18.dp), color = cardBackground, border = BorderStroke(1.dp, cardBorder)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Shows the preview file rather than the full image, at a fixed height of 180dp, with
            // the Chinese title as its content description.
            ProAssetImage(image.previewFile(), image.titleZh, Modifier.fillMaxWidth().height(180.dp))
            ProChineseText(image.titleZh, color = profileText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            ProChineseText(image.titleIt, color = profileSecondary, fontSize = 12.sp)
            // The note line is left out when it is empty or only whitespace.
            if (image.noteZh.isNotBlank()) ProChineseText(image.noteZh, color = profileSecondary, fontSize = 13.sp)
        }
    }
}

/** The question and its contrast twin side by side, the differing words marked, with why the answers differ. */
@Composable
internal fun ProContrastPairDialog(context: Context, pool: List<ProQuestion>, track: ProTrack, question: ProQuestion, onClose: () -> Unit) {
    // The repository is rebuilt only when context, track or pool change, but the pair lookup runs
    // again on every recomposition.
    val repository = remember(context, track, pool) { ProContrastPairRepository(context, track, pool) }
    val pair = repository.pairForQuestion(question.id)
    Surface(Modifier.fillMaxWidth().padding(16.dp), shape = RoundedCornerShape(24.dp), color = cardBackground) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The heading adds " · " and the change type title only when a pair was found.
            ProChineseText("相似题对比" + (pair?.let { " · ${it.changeTypeTitle}" } ?: ""), color = profileText, fontSize = 18.sp, fontWeight = FontWeight.Black)
            if (pair == null) {
                ProChineseText("这题暂时没有对比题。", color = profileSecondary)
            } else {
                // Question A is drawn first and then question B, and each sentence is followed by
                // its own verdict.
                listOf(pair.questionAId to pair.aSegments, pair.questionBId to pair.bSegments).forEach { (id, segments) ->
                    val answer = pool.firstOrNull { it.id == id }?.answer
                    ProChineseText(contrastSentence(segments), fontSize = 15.sp, lineHeight = 22.sp)
                    // True shows VERO in green, and false shows FALSO in red.
                    answer?.let { ProChineseText(if (it) "VERO" else "FALSO", color = if (it) successGreen else errorRed, fontSize = 13.sp, fontWeight = FontWeight.Black) }
                }
                ProChineseText(pair.differenceZh, color = textBlue, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                ProChineseText(pair.ruleExplanationZh, color = profileText, fontSize = 14.sp)
                // The memory hint appears only when it is not blank, prefixed with "记忆：".
                if (pair.memoryContrastZh.isNotBlank()) ProChineseText("记忆：${pair.memoryContrastZh}", color = profileSecondary, fontSize = 13.sp)
            }
            // The close button is shown both with and without a pair.
            TextButton(onClick = onClose, modifier = Modifier.fillMaxWidth()) { ProChineseText("关闭") }
        }
    }
}

/**
 * Joins all segments, in order, into one AnnotatedString. For example, segments "Il veicolo ",
 * "può" (different) and " sorpassare" give one sentence where only "può" is blue, black-weight and
 * on softBlue.
 */
private fun contrastSentence(segments: List<ProContrastSegment>): AnnotatedString = buildAnnotatedString {
    segments.forEach { segment ->
        if (segment.isDifferent) withStyle(SpanStyle(color = primaryBlue, fontWeight = FontWeight.Black, background = softBlue)) { append(segment.text) }
        else append(segment.text)
    }
}

/*
 * Renders a feedback card for one answered quiz question inside a lazy list by comparing the
 * chosen option key with the question's correct key. That single comparison drives the verdict
 * text, its color and the mascot image, so all three stay in step. Below the header it shows both
 * keys and the Italian text of the correct option.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.CapLessonQuizAnswerItem(
    answer: String,
    question: ProCapQuestion,
) {
    OutlinedCard(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
    ) {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ProChineseText(
                    if (answer == question.correctOptionKey) "✓ 回答正确" else "✕ 还需要巩固",
                    Modifier.weight(1f),
                    color = Color(if (answer == question.correctOptionKey) 0xFF16A36B else 0xFFE5484D),
                    fontWeight = FontWeight.Bold,
                )
                ProMascotAnswerImage(
                    track = ProTrack.CAP_KB,
                    confirmed = answer == question.correctOptionKey,
                    modifier = Modifier.size(68.dp),
                )
            }
            ProChineseText("你选择了 $answer · 正确答案 ${question.correctOptionKey}")
            // Looks up the correct option by key; first throws if no option carries
            // correctOptionKey, so each question must list its correct option.
            ProChineseText(question.options.first { it.key == question.correctOptionKey }.italian)
            ProChineseText(
                "本题逐题解析待补充，可返回课程回看知识点。",
                color = Color.Gray,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

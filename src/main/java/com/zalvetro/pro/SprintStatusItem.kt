/*
 * Builds the status section of a lazy list: a heading, then two rows of two metrics each. The
 * values come from the sprint metrics, the exam attempts and an average that the caller computes.
 * Each metric takes weight 1f, so each row splits its width evenly with a 9dp gap. The only logic
 * here picks placeholders when there is no data yet.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class SprintStatusItem(
    private val progress: ProSprintMetrics,
    private val exams: ProSprintExams,
    private val averageMistakes: Int,
) {
    @Composable
    fun LazyItemScope.Content() {
        ProChineseText("学习状态", color = profileText, fontSize = 21.sp, fontWeight = FontWeight.Black)
        Row(
            modifier = Modifier.padding(top = 9.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.Top,
        ) {
            SprintMetric(
                "每日${progress.dailyTarget}",
                "${progress.todayAnswered}/${progress.dailyTarget}",
                primaryBlue,
                Modifier.weight(1f),
            )
            SprintMetric("智能错题", "${progress.wrongIds.size} 道", Color(0xFFF59E0B), Modifier.weight(1f))
        }
        Row(
            modifier = Modifier.padding(top = 9.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.Top,
        ) {
            SprintMetric(
                "无中文",
                if (progress.noChineseAnswered == 0) "未测" else "${progress.noChineseAccuracy}%",
                Color(0xFF05AFA2),
                Modifier.weight(1f),
            )
            SprintMetric(
                "平均错题",
                if (exams.attempts.isEmpty()) "--" else "$averageMistakes 道",
                Color(0xFF8B58DF),
                Modifier.weight(1f),
            )
        }
    }
}

package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Helper composables and functions for the exam result screen: the next-step advice,
// the official result row, the metric block and a mm:ss time formatter.

// Reads the expanded flag of the review card.
private fun reviewCardExpanded(state: MutableState<Boolean>): Boolean {
    return state.value
}

// Writes the expanded flag of the review card.
private fun setReviewCardExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun ProExamResultData.nextStep(): String {
    // Order matters: a perfect pass must be checked before the general pass case, or it would get
    // the review advice.
    if (passed && wrong == 0) return "下一步：保持节奏，再完成一次无中文模拟考。"
    if (passed) return "下一步：先复习本次 $wrong 道错题，再做一次模拟考确认已经稳定。"
    if (reviewItems.isNotEmpty()) {
        // Most frequent category among the wrong answers
        val category = reviewItems.groupingBy { it.category ?: "本次错题" }.eachCount().maxByOrNull { it.value }?.key
        return "下一步：先展开错题看错因，优先复习「${category ?: ""}」。"
    }
    return "下一步：继续今日练题，达到稳定正确率后再模拟。"
}

@Composable
private fun OfficialResultRow(
    label: String,
    value: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        ProChineseText(
            label,
            Modifier.weight(1f),
            Color.Black.copy(alpha = 0.68f),
            13.sp,
            fontWeight = FontWeight.SemiBold
        )
        ProChineseText(value, color = Color.Black, fontSize = 15.sp, fontWeight = FontWeight.Black)
    }
}

@Composable
private fun ResultMetric(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        ProChineseText(value, color = profileText, fontSize = 24.sp, fontWeight = FontWeight.Black)
        ProChineseText(label, color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

private fun formatTime(seconds: Int): String {
    // Negative input shows as "00:00".
    val safe = seconds.coerceAtLeast(0)
    // Minutes are not capped at 59, so 3725 seconds gives "62:05".
    return String.format("%02d:%02d", safe / 60, safe % 60)
}

package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val TerminalCell = Color(0xFFE7EFFF)
private val TerminalBorder = Color(0xFFAFC2E3)

// One tab per group of ten questions; the tab holding the selected question is highlighted.
@Composable
private fun ExamGroupTabs(
    selected: Int,
    count: Int,
    onTabSelected: (Int) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Tabs start at 0, 10, 20 and so on; a count of zero draws no tabs, and the callback
        // receives the group's first zero-based index.
        for (from in 0 until count step 10) {
            // Clamps the last group, so a count of 25 gives 0–10, 10–20 and 20–25.
            val to = minOf(from + 10, count)
            // Half-open range, so index 10 belongs to the second tab; an out-of-range selection
            // highlights none.
            val active = selected in from until to
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(24.dp)
                    .background(if (active) Color.White else TerminalCell)
                    .clickable(onClick = remember(onTabSelected, from) { { onTabSelected(from) } })
                    .border(1.dp, TerminalBorder),
                contentAlignment = Alignment.Center,
            ) {
                // The label is one-based, so from 20 and to 25 reads "Domande da 21 a 25".
                ProChineseText(
                    text = "Domande da ${from + 1} a $to",
                    color = if (active) Color(0xFFD82E39) else Color.Black,
                    fontSize = 9.sp,
                    fontWeight = if (active) FontWeight.Black else FontWeight.Medium,
                )
            }
        }
    }
}

package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val TerminalCell = Color(0xFFE7EFFF)
private val TerminalBorder = Color(0xFFAFC2E3)

// Numbered prompt cells laid out in rows of ten.
@Composable
private fun ExamNumberGrid(
    selectedIndex: Int,
    list: List<ProExamPrompt>,
    set: Set<String>,
    onSelect: (Int) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
        // With 23 prompts this yields rows of 10, 10 and 3; an empty list draws no rows.
        list.indices.chunked(10).forEach { visibleIndices ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(1.5.dp),
                verticalAlignment = Alignment.Top,
            ) {
                visibleIndices.forEach { index ->
                    val selected = index == selectedIndex
                    // Bookmarks are matched by prompt id, not by position.
                    val bookmarked = list[index].id in set
                    val background =
                        when {
                            // Selection wins over bookmarking, so a selected bookmarked cell shows
                            // white.
                            selected -> Color.White
                            bookmarked -> primaryBlue.copy(alpha = 0.22f)
                            else -> TerminalCell
                        }
                    // Each cell takes an equal share of its own row, so a short last row has wider
                    // cells than the full rows above it.
                    Box(
                        modifier =
                            Modifier
                                .weight(1f)
                                .height(18.dp)
                                .background(background)
                                .clickable { onSelect(index) }
                                .border(0.6.dp, TerminalBorder),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Labels are 1-based, so index 0 shows "1".
                        ProChineseText(
                            text = (index + 1).toString(),
                            color = if (selected) Color(0xFFD82E39) else Color.Black,
                            fontSize = 9.sp,
                            fontWeight = if (selected) FontWeight.Black else FontWeight.Medium,
                        )
                    }
                }
            }
        }
    }
}

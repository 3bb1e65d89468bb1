/*
 * Renders the header row shared by the mock-exam history list and a single result's detail view;
 * whether `detail` is null decides its behaviour. With a result open, the back button clears
 * `selected` and the titles describe that result. With none open, the button calls `onBack`
 * instead. ProExamHistorySelectAction writes the same `selected` state, so clearing it here
 * returns the screen to the list.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * `detail` is passed in separately from `selected`, so the header reflects whatever entry the
 * caller supplied when it was built.
 */
internal class ProExamHistoryDetailItem(
    private val detail: ProMockHistoryEntry?,
    private val selected: MutableState<ProMockHistoryEntry?>,
    private val onBack: () -> Unit
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun LazyItemScope.Content() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Back button: closes the open result first, otherwise leaves the screen
            Surface(
                onClick = {
                    if (detail != null) selected.value = null else onBack()
                },
                shape = CircleShape,
                color = cardBackground,
                border = BorderStroke(1.dp, cardBorder)
            ) {
                ProCircleBackIcon(size = 39)
            }

            Column(modifier = Modifier.padding(start = 13.dp)) {
                // When a result is open, the title chooses a pass or fail heading from `passed` at
                // 25 sp; otherwise it shows a generic heading at 27 sp.
                ProChineseText(
                    text = detail?.let { if (it.passed) "模拟考通过" else "模拟考未通过" } ?: "模拟考试记录",
                    color = profileText,
                    fontSize = if (detail != null) 25.sp else 27.sp,
                    fontWeight = FontWeight.Black
                )
                ProChineseText(
                    text = detail?.let { "每题回看" } ?: "每次完成的结果都保存在本机",
                    color = profileSecondary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

/*
 * Draws one past exam attempt inside a column card. It shows a pass or fail title in green or red,
 * the correct and wrong counts with the attempt time, and a button that opens that attempt through
 * ProCapHistoryResultAction.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import java.text.DateFormat
import java.util.Date

internal class ProCapHistoryResultContent(
    private val history: ProCapHistory,
    private val routeState: MutableState<String>,
    private val resultState: MutableState<ProCapHistory?>,
) : @Composable (ColumnScope) -> Unit{
    @Composable
    override fun invoke(capCard: ColumnScope) {
        ProChineseText(if (history.passed) "考试通过" else "未通过", color = if (history.passed) successGreen else errorRed, fontWeight = FontWeight.Bold)
        // Date reads history.at as epoch milliseconds, shown in the device's default date-time
        // format.
        ProChineseText("正确 ${history.correct} · 错误 ${history.wrong} · ${DateFormat.getDateTimeInstance().format(Date(history.at))}", color = ProfileSecondary)
        // remember keeps one handler per history and route state across recompositions.
        TextButton(remember(history, routeState) { ProCapHistoryResultAction(history, resultState, routeState) }) { ProChineseText("查看答题") }
    }
}

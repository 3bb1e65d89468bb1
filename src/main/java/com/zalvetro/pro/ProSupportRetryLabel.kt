/*
 * Button label for a feedback record's retry action: it shows the sending text while retryingState
 * holds this record's id, otherwise the retry text.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class ProSupportRetryLabel(
    private val record: ProContentFeedback,
    private val retryingState: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        ProChineseText(
                if ((retryingState.value == record.id)) "发送中" else "重试发送",
                color = primaryBlue,
                fontWeight = FontWeight.Bold
        )
    }
}

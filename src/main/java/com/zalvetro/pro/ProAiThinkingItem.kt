/*
 * Shows the thinking bubble as a list item and wires its cancel button to the shared request Job.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.Job

// AI 思考提示 Item：显示思考气泡，并允许用户取消当前请求。
internal class ProAiThinkingItem(
    private val requestJobState: MutableState<Job?>
) {

    @Composable
    fun LazyItemScope.Content() {
        ThinkingBubble(
            onCancel = remember {
                {
                    // The Job is read at tap time, so the remembered lambda cancels whichever
                    // request is current; if the Job is null, the tap does nothing.
                    requestJobState.value?.cancel()
                }
            }
        )
    }
}

/*
 * Confirm button that clears one track's learning data. On click it sets learningResetOpen to
 * false, marks isResetting, runs the reset and writes either a success or a failure message.
 */
package com.zalvetro.pro

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ResetLearningButton(
    progress: ProPracticeProgress,
    track: ProTrack,
    changed: () -> Unit,
    learningResetOpen: MutableState<Boolean>,
    isResetting: MutableState<Boolean>,
    resetMessage: MutableState<String?>
) {
    TextButton(
        onClick = remember(progress, track, changed) {
            {
                learningResetOpen.value = false
                isResetting.value = true
                // runCatching sends any exception from resetLearningData into the failure branch,
                // so changed() runs only after a reset that succeeds.
                runCatching { progress.resetLearningData(track) }
                    .onSuccess {
                        resetMessage.value = "学习记录已清空，可以从零重新练习。其他驾照的记录、账号和会员权益已保留。"
                        changed()
                    }
                    .onFailure {
                        resetMessage.value = "清理未完成，请重新尝试。其他驾照的记录、账号和会员权益会保留。"
                    }
                // Runs after either branch, so isResetting always ends false. The reset is a plain
                // call in a non-suspending lambda, so both flag writes happen within the same
                // click.
                isResetting.value = false
            }
        },
        content = { androidx.compose.material3.Text("清空学习记录") }
    )
}

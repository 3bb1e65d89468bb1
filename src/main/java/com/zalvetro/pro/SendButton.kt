/*
 * Saves the current feedback and then sends it through ProFeedbackStore, with the work launched in
 * the given coroutine scope. The sending flag disables the button and changes its label until the
 * send returns. After that, the dialog flag is cleared and the result is shown as a toast.
 */
package com.zalvetro.pro

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SendButton(
    private val sendingState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val subject: ProFeedbackSubject,
    private val reasonState: MutableState<ProFeedbackReason>,
    private val noteState: MutableState<String>,
    private val owner: String,
    private val account: ProDirectAccount,
    private val openState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        val enabled = !sendingState.value
        // The lambda is rebuilt only when a captured object changes. Reason and note are read from
        // their states when the lambda runs, so later edits are picked up.
        val onClick: () -> Unit = remember(sendingState, scope, context, subject, reasonState, noteState, owner, account, openState) {
            {
                // The flag is set before launching, which disables the button at once and stops a
                // second tap from starting another save.
                sendingState.value = true
                scope.launch {
                    // The saved record's id is what retry uses to send it.
                    val feedback = ProFeedbackStore.save(context, subject, reasonState.value, noteState.value)
                    val result = ProFeedbackStore.retry(context, owner, feedback.id, account)
                    // Sending is cleared and the dialog is closed only after retry returns.
                    sendingState.value = false
                    openState.value = false
                    ProChineseToast.makeText(context, result, Toast.LENGTH_LONG).show()
                }
            }
        }
        TextButton(onClick = onClick, enabled = enabled) {
            val text = if (sendingState.value) "发送中" else "发送反馈"
            ProChineseText(text, color = primaryBlue, fontWeight = FontWeight.Black)
        }
    }
}

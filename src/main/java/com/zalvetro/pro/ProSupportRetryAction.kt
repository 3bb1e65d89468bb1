/*
 * Click handler that resends one stored feedback record in a coroutine, then refreshes the shared
 * list and reports the outcome.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ProSupportRetryAction(
    private val record: ProContentFeedback,
    private val scope: CoroutineScope,
    private val retryingState: MutableState<String?>,
    private val context: Context,
    private val owner: String?,
    private val account: ProDirectAccount,
    private val track: ProTrack,
    private val feedbackState: MutableState<List<ProContentFeedback>>
) : () -> Unit {
    override fun invoke() {
        // Marks this record as in flight so its button shows the sending label.
        retryingState.value = record.id
        scope.launch {
            // The string returned by retry is the message shown to the user in the toast below.
            val s: String =
                    ProFeedbackStore.retry(
                            context,
                            owner,
                            record.id,
                            account
                    )
            // Reloads before clearing the in-flight id, so the list already shows the retry's
            // stored result when the button label resets.
            feedbackState.value = ProFeedbackStore.load(context, track)
            retryingState.value = null
            ProChineseToast.makeText(context, s, 1).show()
        }
    }
}

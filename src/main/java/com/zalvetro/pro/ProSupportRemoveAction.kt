/*
 * Click handler that deletes one feedback record for a track from the store.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.runtime.MutableState

internal class ProSupportRemoveAction(
    private val context: Context,
    private val record: ProContentFeedback,
    private val track: ProTrack,
    private val feedbackState: MutableState<List<ProContentFeedback>>
) : () -> Unit {
    override fun invoke() {
        ProFeedbackStore.remove(context, record.id, track)
        // Reloads after the removal so the shown list mirrors what the store now holds.
        feedbackState.value = ProFeedbackStore.load(context, track)
    }
}

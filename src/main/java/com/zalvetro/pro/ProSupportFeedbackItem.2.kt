package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

// One bordered card per content feedback entry.
internal fun LazyListScope.proSupportFeedbackItems(
    feedbackItems: List<ProContentFeedback>,
    retrying: MutableState<String?>,
    scope: CoroutineScope,
    context: Context,
    owner: String,
    account: ProDirectAccount,
    feedbackState: MutableState<List<ProContentFeedback>>,
    track: ProTrack,
) {
    // Every card receives the same retrying and feedbackState holders, so a change made from one
    // card is seen by all the cards.
    items(feedbackItems) { feedback ->
        Surface(
            shape = RoundedCornerShape(22.dp),
            color = CardBackground,
            border = BorderStroke(1.dp, CardBorder),
        ) { ProSupportFeedbackContent(feedback, retrying, scope, context, owner, account, feedbackState, track) }
    }
}

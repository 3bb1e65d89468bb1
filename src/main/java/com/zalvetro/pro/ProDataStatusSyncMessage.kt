/*
 * Shows the sync message of the progress object as plain text in a lazy list item.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProDataStatusSyncMessage(
    progress: ProPracticeProgress
) {
    ProChineseText(
        text = progress.syncMessage
    )
}

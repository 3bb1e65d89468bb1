/*
 * Lays out a title that fills the spare width, then a close button whose click passes both the
 * callback and the visibility state to proUsageGuideEntryClose.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Header row of the usage guide: title plus a close button.
@Composable
fun LazyItemScope.ProUsageGuideCloseRow(
    onClose: () -> Unit,
    showing: MutableState<Boolean>,
) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f lets the title take all remaining width, which keeps the close button at the
        // row's end even with Start arrangement.
        ProChineseText("使用指南", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
        TextButton(onClick = { proUsageGuideEntryClose(onClose, showing) }, content = closeButtonLabel)
    }
}

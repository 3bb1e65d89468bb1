/*
 * Shows the "离线、同步与备份" page as a fixed, ordered list of items in a LazyColumn. The sync message
 * and the export button both receive the progress instance taken from the composition local, and
 * the arrow and the system back gesture both call onBack.
 */
package com.zalvetro.pro

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** "离线、同步与备份": what stays on the device, the sync state, the export and the update check. */
@Composable
internal fun ProDataStatusPage(onBack: () -> Unit) {
    val context = LocalContext.current
    // The instance ProApp synchronizes, whose sync message is the last sync's.
    val progress = LocalProPracticeProgress.current
    // Lets the system back gesture leave the page through the same onBack as the arrow.
    BackHandler(onBack = onBack)
    LazyColumn(
        Modifier.fillMaxSize().background(appBackground),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { IconButton(onClick = onBack) { ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowBack, "返回", tint = profileText) } }
        // invoke is an extension on LazyItemScope declared inside the object, so both the object
        // and the item scope have to be receivers, which with() provides.
        item { with(ProDataStatusTitle) { invoke() } }
        item { with(ProDataStatusLocalNote) { invoke() } }
        item { ProDataStatusOfflineLimits() }
        item { ProDataStatusSyncNote() }
        item { ProDataStatusSyncMessage(progress) }
        item { ProDataStatusExportButton(progress, context) }
        item { ProDataStatusOldRecordsNote() }
        item { ProDataStatusUpdateItem() }
    }
}

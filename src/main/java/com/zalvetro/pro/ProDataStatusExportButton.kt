/*
 * Renders a button that shares the current account's progress as JSON text through the system
 * share chooser.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.ProDataStatusExportButton(
    progress: ProPracticeProgress,
    context: Context
) {
    // The click lambda is remembered per progress and context, so it is rebuilt only when one of
    // them changes.
    val onClick = remember(progress, context) {
        {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "application/json"
                // The export is produced inside the lambda, so it reflects the progress state at
                // the moment of the tap.
                putExtra(Intent.EXTRA_TEXT, progress.exportLocalProgress())
            }
            context.startActivity(
                Intent.createChooser(intent, "导出当前账号学习记录")
            )
        }
    }
    OutlinedButton(
        onClick = onClick,
        content = { ProChineseText(text = "导出学习记录") }
    )
}

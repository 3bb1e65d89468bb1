/*
 * Runs the legacy-record import and reports its outcome through two Compose states that the screen
 * reads.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ImportLegacyAction(
    private val context: Context,
    private val importMessage: MutableState<String>,
    private val legacyAvailable: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // claim runs on the IO dispatcher. Any exception becomes the failure message instead of
        // propagating, so a message is always set.
        importMessage.value = withContext(Dispatchers.IO) {
            runCatching {
                ProLegacyMigration.claim(context)
                "已导入，请返回首页查看。"
            }.getOrElse { "导入未完成，原记录仍保留。" }
        }
        // Re-checked after the attempt, whether it succeeded or not, so the import option shows
        // only while legacy data remains.
        legacyAvailable.value = ProLegacyMigration.available(context)
    }
}

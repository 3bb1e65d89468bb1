/*
 * Lazy-list item in bodySmall typography whose fixed Chinese text says that old test-build records
 * not bound to an account stay on this device and were not merged into the current account.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProDataStatusOldRecordsNote() {
    ProChineseText(text = "旧测试版未绑定账号的记录仍保留在本机，没有自动合并给当前账号。", style = MaterialTheme.typography.bodySmall)
}

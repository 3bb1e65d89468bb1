/*
 * Picks the first label when a source exists, otherwise the second.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ProSavedWordSourceLabel(source: ProSavedWordSource?) {
    ProChineseText(source?.let { "原题" } ?: "例题")
}

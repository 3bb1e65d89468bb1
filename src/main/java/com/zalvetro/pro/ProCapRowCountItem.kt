/*
 * Shows how many questions the given list holds as secondary-colored text.
 */
package com.zalvetro.pro

import androidx.compose.runtime.Composable

@Composable
internal fun ProCapRowCountItem(rows: List<ProCapQuestion>) {
    ProChineseText("${rows.size} 道题", color = profileSecondary)
}

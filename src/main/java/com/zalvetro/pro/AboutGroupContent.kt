/*
 * Builds the About settings rows inside a column. Four rows are links that pass a fixed route key
 * ("about", "sources", "privacy", "attribution") to the caller's open callback. One row only
 * displays a value: the question bank summary.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material.icons.rounded.PrivacyTip
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material.icons.rounded.ViewInAr
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

@Composable
internal fun ColumnScope.AboutGroupContent(
    open: (String) -> Unit,
    bankInfo: State<ProQuestionBankInfo?>
) {
    // Each onClick lambda is remembered with open as its key. The same lambda instance is reused
    // across recompositions until the caller supplies a different open callback.
    ProProfileSettingsLink(
        "关于考Patente Pro",
        "1.3.1 (10)",
        Icons.Rounded.Info,
        onClick = remember(open) { { open("about") } }
    )
    ProProfileSettingsLink(
        "官方来源与免责声明",
        "意大利政府原始链接",
        Icons.Rounded.Public,
        onClick = remember(open) { { open("sources") } }
    )
    ProProfileSettingsLink(
        "隐私政策",
        "已更新",
        Icons.Rounded.PrivacyTip,
        Color(0xFF7756D8),
        onClick = remember(open) { { open("privacy") } }
    )
    // bankInfo.value is read during composition, so this row recomposes whenever the state
    // changes. A null value shows the fallback text instead of a summary.
    ProProfileSettingsValue("题库", bankInfo.value?.summary ?: "暂时无法读取", Icons.Rounded.Inventory2)
    ProProfileSettingsLink(
        "第三方素材",
        "360°车辆外观",
        Icons.Rounded.ViewInAr,
        Color(0xFF13AEB4),
        onClick = remember(open) { { open("attribution") } }
    )
}

/*
 * Picks one of two fixed labels by whether play is null, the same test that restoreOrRefresh uses
 * to choose its branch.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ProMembershipHelpRestoreLabel(
    play: ProPlayBilling?,
) {
    ProChineseText(
        if (play != null) "\u6062\u590d\u8d2d\u4e70" else "\u5237\u65b0\u4f1a\u5458\u72b6\u6001",
    )
}

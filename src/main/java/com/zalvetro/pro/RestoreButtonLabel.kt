/*
 * Row content for the restore button: bold PrimaryBlue text whose string depends on whether a
 * ProPlayBilling exists.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class RestoreButtonLabel(
    private val play: ProPlayBilling?
) : @Composable (RowScope) -> Unit{
    @Composable
    override fun invoke(scope: RowScope) {
        // Non-null play picks the first string, matching RestoreOrRefreshAction's play.restore()
        // branch.
        ProChineseText(
            if (play != null) "恢复购买" else "刷新会员状态",
            color = PrimaryBlue,
            fontWeight = FontWeight.Bold
        )
    }
}

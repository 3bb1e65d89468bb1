/*
 * Renders the single membership row as a composable lambda over ColumnScope. The value text
 * follows account.active, not the sign-in flag, and a click passes the fixed key "membership" to
 * open.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.WorkspacePremium
import androidx.compose.runtime.Composable

internal class ProfileSettingsMembershipContent(
    private val account: ProDirectAccount,
    private val open: (String) -> Unit
) : @Composable (ColumnScope) -> Unit{
    @Composable
    override fun invoke(scope: ColumnScope) {
        ProProfileSettingsLink(
            title = "会员中心",
            value = if (account.active) "已开通" else "查看套餐",
            icon = Icons.Rounded.WorkspacePremium,
            onClick = { open("membership") }
        )
    }
}

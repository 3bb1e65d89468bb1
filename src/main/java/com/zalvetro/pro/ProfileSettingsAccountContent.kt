/*
 * Renders the single account row of profile settings as a composable lambda over ColumnScope. The
 * row's value text follows account.signedIn, and a click passes the fixed key "account" to the
 * caller's open callback.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ManageAccounts
import androidx.compose.runtime.Composable

internal class ProfileSettingsAccountContent(
    private val account: ProDirectAccount,
    private val open: (String) -> Unit
) : @Composable (ColumnScope) -> Unit{
    @Composable
    override fun invoke(scope: ColumnScope) {
        ProProfileSettingsLink(
            title = "账号管理",
            value = if (account.signedIn) "已登录" else "未登录",
            icon = Icons.Rounded.ManageAccounts,
            onClick = { open("account") }
        )
    }
}

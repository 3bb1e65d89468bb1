/*
 * Renders a row label whose text depends on whether the account is active.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal class ProCapHomeAccountLabel(
    private val account: ProDirectAccount,
) {
    @Composable
    fun RowScope.Content() {
        // The active text confirms membership and the inactive text invites the user to view it.
        ProChineseText(if (account.active) "会员已开通" else "查看会员")
    }
}

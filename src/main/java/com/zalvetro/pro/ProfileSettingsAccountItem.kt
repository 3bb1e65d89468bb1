/*
 * Builds the account settings group. The group's content lambda creates a
 * ProfileSettingsAccountContent and calls it with that lambda's ColumnScope receiver.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProfileSettingsAccountItem(
    private val account: ProDirectAccount,
    private val open: (String) -> Unit
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // A new content object is built each time the group content recomposes; it holds only
        // references to account and open.
        ProProfileSettingsGroup(title = "账号", content = { ProfileSettingsAccountContent(account = account, open = open)(this) })
    }
}

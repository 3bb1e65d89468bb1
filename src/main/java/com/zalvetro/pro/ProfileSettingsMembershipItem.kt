/*
 * Builds the subscription settings group. The group's content lambda creates a
 * ProfileSettingsMembershipContent and invokes it on the group's ColumnScope receiver.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProfileSettingsMembershipItem(
    private val account: ProDirectAccount,
    private val open: (String) -> Unit
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProProfileSettingsGroup(title = "订阅", content = { ProfileSettingsMembershipContent(account = account, open = open)(this) })
    }
}

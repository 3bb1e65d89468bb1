/*
 * Shows an action card whose title depends on account.signedIn, and a click only sets the shared
 * showAccount state to true, so whoever owns that state decides what appears next.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun LazyItemScope.ProGuestProfileLoginCard(account: ProDirectAccount, showAccount: MutableState<Boolean>) {
    HomeActionCard(
        title = if (account.signedIn) "会员与账号" else "登录 / 注册",
        subtitle = "由你决定何时登录",
        icon = Icons.Rounded.Person,
        onClick = { showAccount.value = true }
    )
}

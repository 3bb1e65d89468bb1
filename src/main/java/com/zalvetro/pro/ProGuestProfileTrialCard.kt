/*
 * Shows a trial action card whose click only sets the shared showAccount state to true, so the
 * code that reads that state decides what happens next.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun LazyItemScope.ProGuestProfileTrialCard(showAccount: MutableState<Boolean>) {
    HomeActionCard(
        title = "会员与 3 天试用",
        subtitle = "主动确认后才开始试用",
        icon = Icons.Rounded.Info,
        onClick = { showAccount.value = true }
    )
}

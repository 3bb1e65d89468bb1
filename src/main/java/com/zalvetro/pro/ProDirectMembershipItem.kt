/*
 * Renders a membership surface holding one or two account actions, each of which only sets
 * accountOpen to true so the caller shows the account page. The first action's title depends on
 * whether the account is signed in. The second action is added only when account.isPlay() is
 * false.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ConfirmationNumber
import androidx.compose.material.icons.rounded.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.ProDirectMembershipItem(
    account: ProDirectAccount,
    accountOpen: MutableState<Boolean>,
) {
    ProMembershipSurface(28, 16) {
        // The title switches on account.signedIn, while the subtitle below stays the same in both
        // states.
        val s = if (account.signedIn) "\u8d26\u53f7\u7ba1\u7406" else "\u767b\u5f55 / \u6ce8\u518c \u00b7 \u9886\u53d6 3 \u5929\u4f53\u9a8c"
        val person = Icons.Rounded.Person
        // remember keeps the same lambda instance across recompositions, so the action gets a
        // stable onClick.
        val onOpen = remember { { accountOpen.value = true } }
        ProMembershipAccountAction(
            s,
            "Pro \u8d26\u53f7\u4e0e\u672c\u673a\u8bb0\u5f55\u5206\u522b\u7ba1\u7406",
            person,
            false,
            onClick = onOpen,
        )
        // Redeem codes are entered on the account page, so this action opens it too.
        if (!account.isPlay()) {
            val confirmationNumber = Icons.Rounded.ConfirmationNumber
            // This is a separate remembered lambda with the same effect as onOpen.
            val onOpenRedeem = remember { { accountOpen.value = true } }
            ProMembershipAccountAction(
                "\u4f1a\u5458\u5151\u6362\u7801",
                "\u5728\u8d26\u53f7\u9875\u8f93\u5165\u6216\u7c98\u8d34\u5151\u6362\u7801",
                confirmationNumber,
                false,
                onClick = onOpenRedeem,
            )
        }
    }
}

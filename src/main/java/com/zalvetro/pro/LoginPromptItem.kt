package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Asks signed-out users to log in or register before using study teams.
internal class LoginPromptItem(
    private val onOpenAccount: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The card comes before the button, so the prompt reads above the login action.
        TeamMessageCard(
            title = "先登录，再和朋友一起刷题",
            detail = "小队关系会绑定到账号，换设备也不会丢。",
        )
        // onOpenAccount is passed straight through, with no remembered wrapper.
        PrimaryTeamButton(title = "登录或注册", onClick = onOpenAccount)
    }
}

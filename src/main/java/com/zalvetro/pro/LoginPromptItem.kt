package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Asks signed-out users to log in or register before using study teams.
internal class LoginPromptItem(
    private val onOpenAccount: () -> Unit
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Skips only when bit 0x10 is set, bit 0x01 is clear and skipping is allowed; itemScope is
        // never read.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -985394256, changed, -1,
                "com.zalvetro.pro.ProStudyTeamScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProStudyTeamScreen.kt:145)"
            )
        }
        // The card comes before the button, so the prompt reads above the login action.
        TeamMessageCard(
            title = "先登录，再和朋友一起刷题",
            detail = "小队关系会绑定到账号，换设备也不会丢。",
            composer, 54
        )
        // onOpenAccount is passed straight through, with no remembered wrapper.
        PrimaryTeamButton(
            text = "登录或注册", onClick = onOpenAccount,
            null, composer, 6, 4
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

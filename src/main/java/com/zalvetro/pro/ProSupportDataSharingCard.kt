/*
 * Shows a lazy-list info card saying what sign-in syncs, what AI and feedback submissions send,
 * and that notifications need opt-in.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ProSupportDataSharingCard {
    @Composable
    operator fun LazyItemScope.invoke() {
        ProSupportInfoCard(
            "登录、AI 与通知",
            "登录用于 Pro 账号、会员与学习记录同步。联网使用 AI 老师或提交题目反馈时，会发送你主动填写的内容和当前题目信息；通知只在你主动开启后发送。",
        )
    }
}

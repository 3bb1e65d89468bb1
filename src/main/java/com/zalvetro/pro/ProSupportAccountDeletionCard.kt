package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ProSupportAccountDeletionCard {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Cloud deletion leaves local records, in line with ProSupportLocalRecordsCard's on-device storage
        // text.
        ProSupportInfoCard(
            "账号删除",
            "登录后可在“账号管理”永久删除 Pro 云端账号。本机学习记录不会因此自动删除。",
        )
    }
}

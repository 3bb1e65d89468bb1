package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ProSupportLocalRecordsCard {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Records are said to stay "mainly" on the device, leaving room for the sync described in
        // ProSupportDataSharingCard.
        ProSupportInfoCard(
            "本地学习记录",
            "每日练习进度、错题、收藏、模拟考试记录、方向训练结果主要保存在这台 Android 设备上。",
        )
    }
}

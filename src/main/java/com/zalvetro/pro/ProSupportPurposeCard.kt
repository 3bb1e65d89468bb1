package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Place it inside a lazy item with with(ProSupportPurposeCard) { invoke() }.
 */
internal object ProSupportPurposeCard {
    @Composable
    operator fun LazyItemScope.invoke() {
        ProSupportInfoCard(
            "这个 App 做什么",
            "帮助中文用户先看懂意大利语题目，再通过关键词、中文解释、错题分析、图解和模拟考试逐步接近真实考试状态。",
        )
    }
}

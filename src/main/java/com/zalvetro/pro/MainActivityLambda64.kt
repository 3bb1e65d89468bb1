/*
 * Lazy-list item in small body type saying, in Chinese, that the trial can be replayed from Me →
 * User Guide and that the app should not be used while driving.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object MainActivityLambda64 {
    @Composable
    operator fun LazyItemScope.invoke() {
        ProChineseText(
            text = "以后在“我的 → 使用指南”可以重新体验。请勿在驾驶时操作或学习。",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

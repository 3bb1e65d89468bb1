/*
 * Wraps three assistance counts so a lazy list can draw them as one usage card through an
 * item-scoped composable.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AssistanceUsageItem(
    private val noChineseCount: Int,
    private val hintCount: Int,
    private val chineseCount: Int,
) {
    @Composable
    fun LazyItemScope.invoke() {
        AssistanceUsageCard(noChineseCount, hintCount, chineseCount)
    }
}

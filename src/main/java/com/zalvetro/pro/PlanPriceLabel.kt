/*
 * Composable function object that draws a small bold 12sp PrimaryBlue text badge, padded 12dp
 * sideways and 7dp vertically.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class PlanPriceLabel(
    private val play: ProPlayBilling?
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The first string shows when play is non-null, the second when it is null, in step with
        // LoadOrRefreshAction's branch.
        ProChineseText(
            if (play != null) "推荐 6 个月" else "推荐一年",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
            color = PrimaryBlue,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

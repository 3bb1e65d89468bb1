/*
 * Renders the small print about plan terms, with wording that changes depending on whether a Play
 * billing object was given.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class BillingNoteItem(private val billing: ProPlayBilling?) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // A non-null billing lists 1, 3 and 6 month terms and names the Google Play confirmation
        // page as the price source. A null billing lists 1, 3 and 12 months and the secure payment
        // page instead.
        ProChineseText(
            text = "${if (billing != null) "1、3、6" else "1、3、12"} 个月均为固定期限，不自动续费。价格以${if (billing != null) " Google Play 确认页" else "安全付款页"}最终显示为准。到期不会删除学习记录。",
            color = profileSecondary,
            fontSize = 12.sp,
            lineHeight = 18.sp,
        )
    }
}

/*
 * Renders a full-width, rounded, bold badge saying membership is active, optionally followed by
 * its expiry date. The LazyItemScope argument is unused, so the badge can be placed as a lazy-list
 * item.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ActiveBadgeItem(private val account: ProDirectAccount) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // A blank expires string adds nothing. Otherwise proMembershipDate formats the date and a
        // middle-dot "valid until" suffix is appended, so the badge reads either "会员已开通" or that
        // text plus the date.
        val dateText = account.expires.takeIf(String::isNotBlank)
            ?.let { " · 有效至 ${proMembershipDate(it)}" }
            .orEmpty()
        ProChineseText(
            text = "会员已开通$dateText",
            modifier = Modifier
                .fillMaxWidth()
                .background(softBlue, RoundedCornerShape(16.dp))
                .padding(12.dp),
            color = primaryBlue,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/*
 * Fills the redeem button's row with a small white spinner while the account is busy, otherwise
 * with the bold redeem label, so the two never show together.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.RedeemButtonContent(
    account: ProDirectAccount
) {
    if (account.busy) {
        // The 18dp spinner with a 2dp stroke takes the label's place in the row.
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        ProChineseText(
            "立即兑换会员",
            fontSize = 15.sp,
            fontWeight = FontWeight.Black
        )
    }
}

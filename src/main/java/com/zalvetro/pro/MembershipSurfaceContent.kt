/*
 * Renders the card body shown when a payment has not turned into membership: guidance text, a
 * restore-or-refresh button, account and Play status messages, a support link, and an
 * order-history button. Every enabled or visible choice is read again from account and play on
 * each recomposition.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.MembershipSurfaceContent(
    account: ProDirectAccount,
    play: ProPlayBilling?,
    scope: CoroutineScope,
    context: Context
) {
    ProChineseText(
        "付款后未显示会员",
        color = textBlue,
        fontSize = 22.sp,
        fontWeight = FontWeight.Black
    )
    ProChineseText(
        "请先登录购买时的 Pro 账号，再恢复或刷新；确认期间不要重复付款。",
        color = profileSecondary,
        fontSize = 14.sp
    )
    val activePlay = play
    // The button is enabled only when signed in and when neither account nor Play billing is busy;
    // a null play counts as not busy. The label flag is true only when no Play product details are
    // loaded and Google billing is off in this build.
    TextButton(
        onClick = remember(scope, activePlay, account) { {
            // The remembered handler is rebuilt whenever scope, play or account changes, so a
            // click never launches with a stale one.
            scope.launch { restoreOrRefresh(activePlay, account) }
        } },
        enabled = !account.busy && activePlay?.busy != true && account.signedIn,
        content = {
            ProMembershipButtonLabel(
                activePlay?.productDetails == null && !BuildConfig.PRO_GOOGLE_BILLING_ENABLED
            )
        }
    )
    if (!account.signedIn) {
        ProChineseText(
            "返回会员页后选择账号登录。",
            color = profileSecondary,
            fontSize = 13.sp
        )
    }
    if (account.message.isNotBlank()) {
        ProChineseText(account.message, color = primaryBlue, fontSize = 13.sp)
    }
    if (!activePlay?.message.isNullOrBlank()) {
        ProChineseText(
            activePlay?.message.orEmpty(),
            color = primaryBlue,
            fontSize = 13.sp
        )
    }
    ProMembershipWebLink("联系 Pro 支持", "support")
    // The order-history button appears only when Play billing exists.
    if (activePlay != null) {
        TextButton(
            onClick = remember(context) { {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "https://play.google.com/store/account/orderhistory"
                        )
                    )
                )
            } },
            content = { Text("查看 Google Play 订单") }
        )
    }
}

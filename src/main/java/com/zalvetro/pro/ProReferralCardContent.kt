/*
 * Draws a referral card from state that the caller creates and passes in. invoke() lays out a
 * header, a code panel, two action buttons and a status line, in that order. The code panel shows
 * the referral code, copy and share buttons, and three stats. It appears only when referral data
 * is loaded and the account is signed in. The redeem button either launches proReferralCardLoad in
 * the given scope with the shared states or calls onLogin. The busy flag shows a spinner and
 * disables both buttons, and message carries feedback from copying and loading.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Every MutableState parameter comes from the caller, so writes made here, such as message on copy
 * or enterCode on tap, reach any other code that reads the same state.
 */
private class ProReferralCardContent(
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val referralState: androidx.compose.runtime.MutableState<ProReferralState?>,
    private val account: ProDirectAccount,
    private val context: android.content.Context,
    private val message: androidx.compose.runtime.MutableState<String>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val owner: String,
    private val epoch: Int,
    private val prefs: android.content.SharedPreferences,
    private val pendingKey: String,
    private val onLogin: () -> Unit,
    private val enterCode: androidx.compose.runtime.MutableState<Boolean>
) {
    /**
     * The operator form lets an instance be called like a composable. Because it reads busy,
     * referralState and message, it recomposes when any of them changes.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(13.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.Top) {
                ProChineseIcon(
                    imageVector = Icons.Rounded.PersonAdd,
                    contentDescription = null,
                    modifier = Modifier
                        .size(52.dp)
                        .background(cardBackground.copy(alpha = 0.8f), CircleShape)
                        .padding(12.dp),
                    tint = primaryBlue
                )
                Column(
                    modifier = Modifier.padding(start = 12.dp).weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    ProChineseText("邀请好友一起考 Patente", color = profileText, fontSize = 17.sp, fontWeight = FontWeight.Black)
                    ProChineseText("新用户先领取3天体验，填写邀请码后双方各加7天会员。", color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
                // Shown whenever busy is true, the same condition that disables both buttons
                // below.
                if (busy.value) CircularProgressIndicator(Modifier.size(22.dp), color = primaryBlue, strokeWidth = 2.dp)
            }
            // Both conditions must hold. If the account is signed out while referralState still
            // holds a value, the panel is hidden, but referralState is not cleared here.
            referralState.value?.takeIf { account.signedIn }?.also { state ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(cardBackground.copy(alpha = 0.8f), RoundedCornerShape(19.dp))
                        .padding(13.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                        ProChineseText("我的邀请码", color = profileSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        ProChineseText(state.code, color = profileText, fontSize = 24.sp, fontWeight = FontWeight.Black, maxLines = 1)
                    }
                    // The remember keys include state, so when a new referral state object arrives
                    // the lambda is rebuilt and copies the current code instead of an earlier one.
                    val copyReferralCode = remember(context, state, message) { {
                        val clip = context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                        clip.setPrimaryClip(android.content.ClipData.newPlainText("Pro 邀请码", state.code))
                        // The confirmation appears in the status line at the bottom of the card.
                        message.value = "邀请码已复制。"
                    } }
                    IconButton(onClick = copyReferralCode) { CopyIcon() }
                    // The chooser lets the user pick a target app. It shares state.shareText,
                    // which is a separate field from the bare code.
                    val shareReferralCode = remember(context, state) { {
                        val share = android.content.Intent(android.content.Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(android.content.Intent.EXTRA_TEXT, state.shareText)
                        context.startActivity(android.content.Intent.createChooser(share, "分享 Pro 邀请码"))
                    } }
                    IconButton(onClick = shareReferralCode) { ShareIcon() }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Each stat takes weight 1f, so the three split the row width equally. The
                    // invite count is shown as a plain number, and both day counts get the 天
                    // suffix.
                    ProReferralStat("成功邀请", state.successfulInvites.toString(), Modifier.weight(1f))
                    ProReferralStat("累计获得", "${state.earnedDays}天", Modifier.weight(1f))
                    ProReferralStat("待使用", "${state.pendingRewardDays}天", Modifier.weight(1f))
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // The keys cover every value the lambda captures, so a changed owner, epoch or
                // pendingKey rebuilds it instead of loading with stale arguments. When signed out,
                // the same button calls onLogin.
                val redeemAction: () -> Unit = remember(account, scope, busy, owner, epoch, referralState, prefs, pendingKey, message, onLogin) { {
                    if (account.signedIn) scope.launch { proReferralCardLoad(owner, account, prefs, pendingKey, epoch, busy, referralState, message) }
                    else onLogin()
                } }
                Button(
                    onClick = redeemAction,
                    modifier = Modifier.weight(1f).height(46.dp),
                    enabled = !busy.value,
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)
                ) { ProReferralButtonLabel(account, referralState) }
                // It only sets the flag to true; nothing in this class sets it back to false.
                val enterCodeAction = remember(enterCode) { { enterCode.value = true } }
                Button(
                    onClick = enterCodeAction,
                    modifier = Modifier.weight(1f).height(46.dp),
                    enabled = !busy.value,
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = cardBackground, contentColor = primaryBlue)
                ) { EnterCodeButtonLabel() }
            }
            // An empty message hides the line. Any non-empty text, whether from copying or from
            // proReferralCardLoad, is shown until something replaces it.
            if (message.value.isNotEmpty()) ProChineseText(message.value, color = profileSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
    }
}

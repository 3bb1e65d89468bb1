/*
 * Labels and icons for the referral card's buttons, drawn through ProChineseText at 12 sp black
 * weight or through ProChineseIcon tinted primaryBlue.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.ProReferralButtonLabel(
    account: ProDirectAccount,
    state: MutableState<ProReferralState?>
) {
    // Signed-out users get a login prompt; signed-in users see the generate wording while state is
    // null and the refresh wording once a state exists, both followed by the code suffix.
    ProChineseText(
        if (account.signedIn) (if (state.value == null) "生成" else "刷新") + "我的码" else "登录生成码",
        fontSize = 12.sp,
        fontWeight = FontWeight.Black
    )
}

@Composable
internal fun RowScope.EnterCodeButtonLabel() {
    ProChineseText("填写邀请码", fontSize = 12.sp, fontWeight = FontWeight.Black)
}

@Composable
internal fun CopyIcon() {
    ProChineseIcon(Icons.Rounded.ContentCopy, "复制邀请码", tint = primaryBlue)
}

@Composable
internal fun ShareIcon() {
    ProChineseIcon(Icons.Rounded.Share, "分享邀请码", tint = primaryBlue)
}

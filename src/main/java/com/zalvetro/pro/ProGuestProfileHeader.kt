/*
 * Shows the profile page introduction, with the title chosen by account.signedIn and the subtitle
 * taken from track.label.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.ProGuestProfileHeader(account: ProDirectAccount, track: ProTrack) {
    ProPageIntroduction(
        eyebrow = "我的",
        title = if (account.signedIn) "已登录" else "未登录 · 本机保存",
        subtitle = track.label
    )
}

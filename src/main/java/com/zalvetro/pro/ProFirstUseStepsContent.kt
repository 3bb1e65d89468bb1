/*
 * Shows a membership summary as a vertical column: a premium icon, a heading chosen by
 * `account.active`, and four checkmarked feature lines. Three of the feature lines are the same
 * for every track. The fourth line is a CAP-specific item for `ProTrack.CAP_KB` and a general
 * tools item for every other track.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.WorkspacePremium
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ProFirstUseStepsContent(account: ProDirectAccount, track: ProTrack) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(22.dp),
        verticalArrangement = Arrangement.spacedBy(13.dp)
    ) {
        ProChineseIcon(Icons.Rounded.WorkspacePremium, null, Modifier.size(48.dp), tint = textBlue)
        // An active account shows that membership features are unlocked; otherwise the heading
        // asks the user to log in to confirm trial eligibility.
        ProChineseText(
            if (account.active) "会员功能已解锁" else "登录后确认试用资格",
            fontSize = 21.sp,
            fontWeight = FontWeight.Black
        )
        // The list is rebuilt on each composition, and its order is the on-screen order, so
        // inserting an entry here shifts the track-dependent item down.
        listOf(
            "Pro 完整题库与轻松学",
            "真实模拟考与成绩复盘",
            "智能错题与无中文专项",
            if (track == ProTrack.CAP_KB) "CAP 选项表达与数字专项" else "学习工具和互动认识车辆"
        ).forEach { item ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Each row pairs a 22 dp check icon, passed a null description, with the item text
                // indented 9 dp.
                ProChineseIcon(Icons.Rounded.CheckCircle, null, Modifier.size(22.dp), tint = textBlue)
                ProChineseText(item, modifier = Modifier.padding(start = 9.dp), color = deepBlue, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

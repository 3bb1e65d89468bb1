/*
 * Shows a 108 dp mascot image beside two lines of Chinese text whose wording depends only on
 * whether `level` holds a value. While `level.value` is null, it shows a greeting and an
 * introduction that names the daily question target. Once any level is stored, it shows an
 * acknowledgement instead. Reading `level.value` during composition subscribes this content to
 * that state, so a caller writing a choice into it makes both texts switch.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ProFirstUseIntroContent(track: ProTrack, level: MutableState<String?>) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ProAssetImage(mascotPath(track), "Pro 学习伙伴", Modifier.size(108.dp))
        // `weight(1f)` gives the text column all the row width left after the fixed-size image and
        // the 12 dp gap, so long lines wrap instead of pushing the image out.
        Column(modifier = Modifier.padding(start = 12.dp).weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            ProChineseText(
                if (level.value == null) "Ciao，我是你的 Pro 学习伙伴" else "收到，我记下来了",
                fontSize = 16.sp,
                fontWeight = FontWeight.Black
            )
            // `track.name` is the enum constant's name, so the target shown comes from
            // `StudyPolicy` keyed by that string.
            ProChineseText(
                if (level.value == null)
                    "我会陪你一起准备考驾照。先了解你一点点，再带你练今日 ${StudyPolicy.dailyQuestionTarget(track.name)} 题。"
                else "你每选一项，我都会帮你记住，后面安排更适合你的练习。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 20.sp
            )
        }
    }
}

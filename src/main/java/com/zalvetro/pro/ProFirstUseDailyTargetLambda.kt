/*
 * Renders one centered first-use panel: an icon, a headline, a subtitle and three checklist rows,
 * all built from the daily target passed in at construction. The class keeps no state of its own
 * and is called like a composable function. The target number is placed into both the headline and
 * the first checklist row.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.shape.CircleShape

/**
 * dailyTarget is shown exactly as given, with no range check, so a zero or negative value appears
 * in the text as it is.
 */
internal class ProFirstUseDailyTargetLambda(private val dailyTarget: Int) {
    @Composable
    operator fun invoke() {
        Column(Modifier.fillMaxWidth().padding(22.dp), Arrangement.spacedBy(14.dp), Alignment.CenterHorizontally) {
            // Padding applied after the 76dp size and circular background insets the icon by 18dp
            // on each side, leaving it about 40dp inside the colored circle.
            ProChineseIcon(
                imageVector = Icons.Rounded.NotificationsActive,
                contentDescription = null,
                modifier = Modifier.size(76.dp).background(primaryBlue, CircleShape).padding(18.dp),
                tint = Color.White
            )
            ProChineseText(
                text = "提醒今日 $dailyTarget 题",
                fontSize = 19.sp,
                fontWeight = FontWeight.Black
            )
            ProChineseText(text = "不催你刷很多，只提醒今天该做的那一组。", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, textAlign = TextAlign.Center)
            // The first row uses the same text as the headline, so both change together when
            // dailyTarget changes.
            for (line in listOf("提醒今日 $dailyTarget 题", "中途退出也能继续", "随时可以关闭")) {
                Row(Modifier.fillMaxWidth().background(appBackground, RoundedCornerShape(16.dp)).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    ProChineseIcon(Icons.Rounded.CheckCircle, null, Modifier.size(21.dp), textBlue)
                    ProChineseText(line, Modifier.padding(start = 9.dp), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

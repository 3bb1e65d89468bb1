package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material.icons.rounded.TrackChanges
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ProfilePill(text: String, background: Color) {
    // Background comes before padding so the circular fill covers the padded area too.
    ProChineseText(
        text = text,
        modifier = Modifier
            .background(background, CircleShape)
            .padding(horizontal = 10.dp, vertical = 7.dp),
        color = profileSecondary,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1
    )
}

@Composable
fun ProfileStats(
    overallAnswered: Int,
    overallCorrectPercent: Int,
    todayAttempted: Int,
    todayGoal: Int,
    weeklyMockPassed: Int,
    weeklyMockGoal: Int,
    hideAccuracy: Boolean = false
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Equal weight gives each tile half the row. Top alignment keeps tiles level when their
        // text wraps to different heights.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            StatTile("已练题", "$overallAnswered", Icons.Rounded.Checklist, Color(0xFF1687E8), Modifier.weight(1f))
            // With hideAccuracy set, a text notice replaces the percentage. Otherwise
            // overallCorrectPercent is shown as given, with no clamping to 0–100.
            StatTile("正确率", if (hideAccuracy) "旧记录需核对" else "$overallCorrectPercent%", Icons.Rounded.TrackChanges, primaryBlue, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // The goal appears both in the label and as the denominator. todayAttempted is not
            // capped, so 25 attempts against a goal of 20 shows "25/20".
            StatTile("今日${todayGoal}题", "$todayAttempted/$todayGoal", Icons.Rounded.CalendarMonth, Color(0xFFF28A23), Modifier.weight(1f))
            StatTile("模拟通过", "$weeklyMockPassed/$weeklyMockGoal", Icons.Rounded.Timer, Color(0xFF9C48DE), Modifier.weight(1f))
        }
    }
}

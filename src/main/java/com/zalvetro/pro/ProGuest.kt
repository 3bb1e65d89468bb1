package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The pieces of the guest pages: the welcome, the guest's profile and the library of what is
// stored on this device.

/** A white bordered card holding a column. */
@Composable
internal fun ProSurface(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Surface(modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), color = cardBackground, border = BorderStroke(1.dp, cardBorder)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp), content = content)
    }
}

/** An exam of the library: its name, questions, time and the errors allowed. */
internal fun ProGuestLibraryProContent(profile: ProExamProfile): @Composable ColumnScope.() -> Unit = {
    ProChineseText(profile.displayNameZh, color = profileText, fontSize = 16.sp, fontWeight = FontWeight.Black)
    ProChineseText(
        "${profile.questionCount} 题 · ${profile.durationSeconds / 60} 分钟 · 最多错 ${profile.maxErrors} 题",
        color = profileSecondary,
        fontSize = 12.sp,
    )
}

/** A line of the library. */
internal fun ProGuestLibraryStringContent(text: String): @Composable ColumnScope.() -> Unit = {
    ProChineseText(text, color = profileText, fontSize = 14.sp)
}

/** A card of the welcome page: icon, title and its line below. */
internal fun ProGuestWelcomeCardContent(icon: ImageVector, title: String, detail: String): @Composable ColumnScope.() -> Unit = {
    Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        ProChineseIcon(icon, null, Modifier.size(38.dp).background(softBlue, CircleShape).padding(8.dp), primaryBlue)
        Column(Modifier.padding(start = 12.dp).weight(1f)) {
            ProChineseText(title, color = profileText, fontSize = 15.sp, fontWeight = FontWeight.Black)
            ProChineseText(detail, color = profileSecondary, fontSize = 12.sp)
        }
    }
}

/** A page's heading: a small line above, the title, and a line below. */
@Composable
internal fun ProPageIntroduction(eyebrow: String, title: String, subtitle: String) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        ProChineseText(eyebrow, color = primaryBlue, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        ProChineseText(title, color = profileText, fontSize = 26.sp, fontWeight = FontWeight.Black)
        ProChineseText(subtitle, color = profileSecondary, fontSize = 14.sp)
    }
}

/** The welcome's picture: the goal's mascot with the goal's name. */
@Composable
internal fun ProBrandScene(track: ProTrack) {
    Column(
        Modifier.fillMaxWidth().background(softBlue, RoundedCornerShape(28.dp)).padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        ProAssetImage(path = mascotPath(track), contentDescription = "Pro 学习伙伴", modifier = Modifier.size(120.dp))
        ProChineseText(track.label, color = textBlue, fontSize = 20.sp, fontWeight = FontWeight.Black)
    }
}

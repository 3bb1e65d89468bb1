/*
 * Draws a prompt for studying a lesson: an icon header, the lesson's titleZh, and a full-width
 * tappable bar. The bar's only effect is to set the caller's showingLesson state to true. Opening
 * the lesson and clearing the flag are left to whoever owns that state, which is the same kind of
 * flag that WrongStreakWarning sets.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.School
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun WrongRuleLesson(lesson: ProLesson, showingLesson: MutableState<Boolean>) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ProChineseIcon(Icons.Rounded.School, null, Modifier.size(20.dp), textBlue)
            ProChineseText("系统学这个规则", Modifier.padding(start = 7.dp), color = textBlue, fontSize = 16.sp, fontWeight = FontWeight.Black)
        }
        // A 20sp line height with 13sp text leaves room between the wrapped lines of a long
        // titleZh.
        ProChineseText(lesson.titleZh, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp)
        // This only ever writes true, so once the flag is set, another tap changes nothing until
        // the owner resets it.
        Surface(onClick = { showingLesson.value = true }, modifier = Modifier.fillMaxWidth().height(48.dp), shape = RoundedCornerShape(17.dp), color = textBlue) {
        }
    }
}

/*
 * Warns that one category has been answered wrong several times in a row, and offers a button to
 * study its rule. The count goes into the heading as given, with no range check, so 0 or a
 * negative value would show as is. Pressing the button only sets the caller's showingLesson state
 * to true, as in WrongRuleLesson.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun WrongStreakWarning(count: Int, showingLesson: MutableState<Boolean>) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        ProChineseText("这一类已经连续错 $count 次", color = Color(0xFFE67516), fontSize = 16.sp, fontWeight = FontWeight.Black)
        ProChineseText("先停一下，补这个主题的规则，再回来练同类题。", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp)
        // This button never writes false, so the owner of showingLesson decides when the lesson
        // closes.
        Button(onClick = { showingLesson.value = true }, modifier = Modifier.fillMaxWidth().height(46.dp), shape = RoundedCornerShape(16.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF922B))) {
        }
    }
}

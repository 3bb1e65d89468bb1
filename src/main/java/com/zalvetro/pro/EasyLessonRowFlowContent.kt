/*
 * Builds the status chips for one lesson row inside a flow row, from its completed, weak and
 * hasQuestions flags and whether the lesson has been reviewed by a person.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class EasyLessonRowFlowContent(
    private val completed: Boolean,
    private val weak: Boolean,
    private val hasQuestions: Boolean,
    private val lesson: ProLesson
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        // At most two chips come from the flags, and weak wins over hasQuestions, so completed
        // plus weak gives "已学" and "易错" while no flags give none; "易错" is drawn orange, the others
        // blue, each on a 12% alpha tint of its own colour.
        listOf(if (completed) "已学" else null, if (weak) "易错" else if (hasQuestions) "常考" else null).filterNotNull().forEach { label -> ProChineseText(label, Modifier.background((if (label == "易错") Color(0xFFE47D2C) else primaryBlue).copy(alpha = .12f), CircleShape).padding(horizontal = 7.dp, vertical = 4.dp), color = if (label == "易错") Color(0xFFE47D2C) else primaryBlue, fontSize = 10.sp, fontWeight = FontWeight.Bold) }
        // The "待审核" marker is plain orange text with no chip background, and it appears regardless
        // of the other flags.
        if (!lesson.humanReviewed) {
            ProChineseText("待审核", color = Color(0xFFE47D2C), fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
    }
}

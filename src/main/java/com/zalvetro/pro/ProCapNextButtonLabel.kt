/*
 * Builds the content of a next-step button row. It shows a label chosen from isDaily, the position
 * in the session and whether the answer was correct. A 4 dp gap and an 18 dp forward arrow follow
 * the label.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowForward
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ProCapNextButtonLabel(
    private val isDaily: Boolean,
    private val currentIndex: Int,
    private val session: ProCapSession,
    private val correct: Boolean
) : @Composable (RowScope) -> Unit{
    @Composable
    override fun invoke(scope: RowScope) {
        ProChineseText(
            if (isDaily && currentIndex == session.questions.lastIndex) {
                // Each branch has a wrong-answer variant that first asks the learner to understand
                // the question.
                if (correct) "看完这题，查看总结" else "看懂这题，再查看总结"
            } else if (correct) {
                "下一题"
            } else {
                "懂了，下一题"
            },
            fontSize = 16.sp,
            fontWeight = FontWeight.Black
        )
        Spacer(Modifier.width(4.dp))
        ProChineseIcon(Icons.Rounded.ArrowForward, null, Modifier.size(18.dp))
    }
}

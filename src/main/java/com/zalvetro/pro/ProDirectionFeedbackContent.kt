/*
 * Shows whether the chosen direction matched prompt.answer, a fixed hint, and a next button that
 * moves to the following prompt. It shares index, selected, attemptId and startedAt with
 * ProDirectionChoiceItem. Clearing selected re-enables that item's answer buttons. The fresh
 * attemptId and startedAt give the next record its own id and response timing.
 */
package com.zalvetro.pro

import android.os.SystemClock
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.UUID

internal class ProDirectionFeedbackContent(
    private val prompt: DirectionPrompt,
    private val index: MutableIntState,
    private val selected: MutableState<String?>,
    private val attemptId: MutableState<String>,
    private val startedAt: MutableLongState,
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A matching selection shows the success text in successGreen. Anything else,
            // including a null selection, shows the expected answer in errorRed.
            ProChineseText(
                if (selected.value == prompt.answer) "答对了" else "正确答案：${prompt.answer}",
                color = if (selected.value == prompt.answer) successGreen else errorRed,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black
            )
            ProChineseText(
                "老师提醒：优先权题里出现 destra / sinistra，先判断方向，再判断谁先走。",
                color = proDirectionPrimaryText,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
            Button(
                onClick = remember(index, selected, attemptId, startedAt) {
                    {
                        // This wraps to the first prompt after the last one. For example, index 4
                        // with 5 prompts becomes 0.
                        index.intValue = (index.intValue + 1) % directionPrompts.size
                        selected.value = null
                        // A new id is needed for each attempt. Otherwise the next
                        // ProDirectionRecord would carry the previous attempt's id.
                        attemptId.value = UUID.randomUUID().toString()
                        // This restarts the response timer on the same clock that
                        // ProDirectionChoiceItem subtracts from.
                        startedAt.longValue = SystemClock.elapsedRealtime()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(15.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = textBlue
                )
            ) { NextButtonLabel() }
        }
    }
}

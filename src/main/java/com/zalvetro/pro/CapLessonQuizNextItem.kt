/*
 * Draws the button that moves a lesson quiz to its next question, sharing round, pending-answer,
 * unsure, language and speech state with its caller. On click it asks the current round to
 * advance. Only a non-null result replaces the round, stops any speech and resets the per-question
 * state.
 */
package com.zalvetro.pro

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.CapLessonQuizNextItem(
    roundState: MutableState<ProCapLessonQuizRound>,
    pendingState: MutableState<String?>,
    unsureState: MutableState<Boolean>,
    languageState: MutableIntState,
    speechState: MutableState<TextToSpeech?>,
) {
    Button(
        onClick = remember(roundState, pendingState, unsureState, languageState) {
            {
                val rs = roundState.value
                rs.advance()?.let { next ->
                    roundState.value = next
                    speechState.value?.stop()
                    pendingState.value = null
                    unsureState.value = false
                    // Runs after roundState is replaced, so the index is the new question's.
                    languageState.intValue = StudyPolicy.language(roundState.value.index)
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp),
        shape = RoundedCornerShape(14.dp),
    ) {
        ProChineseText(
            if (roundState.value.index + 1 == roundState.value.questions.size) {
                "查看结果"
            } else {
                "下一题"
            },
        )
    }
}

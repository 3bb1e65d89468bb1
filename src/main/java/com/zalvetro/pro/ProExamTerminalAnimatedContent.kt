/*
 * Renders one exam question for each animation index by passing the captured exam state and
 * callbacks into ExamTerminalBody. Each callback binds the current question's id, so answer and
 * choice updates are keyed per question. Image clicks write into the shared zoom state. Speech
 * reads the shared engine and readiness state when the button is tapped.
 */
package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ProExamTerminalAnimatedContent(
    private val questions: List<ProExamPrompt>,
    private val remainingSeconds: Int,
    private val answers: Map<String, Boolean>,
    private val context: Context,
    private val onAnswer: (String, Boolean) -> Unit,
    private val choiceAnswers: Map<String, String>,
    private val onChoice: (String, String) -> Unit,
    private val speechReady: MutableState<Boolean>,
    private val speech: MutableState<TextToSpeech?>,
    private val zoomImage: MutableState<String?>
) {

    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, index: Int) {
        // An index outside the question list renders nothing instead of throwing.
        questions.getOrNull(index)?.let { currentQuestion ->
            ExamTerminalBody(
                question = currentQuestion,
                index = index,
                remainingSeconds = remainingSeconds,
                answer = answers[currentQuestion.id],
                speechReady = speechReady.value,
                onSpeak = {
                    speakItalian(
                        context = context,
                        engine = speech.value,
                        isReady = speechReady.value,
                        text = currentQuestion.terminalText,
                        utteranceId = "pro-exam-${currentQuestion.id}"
                    )
                },
                onAnswerChange = { value ->
                    onAnswer(currentQuestion.id, value)
                },
                onImageClick = { value ->
                    zoomImage.value = value
                },
                selected = choiceAnswers[currentQuestion.id],
                onAnswer = { value ->
                    onChoice(currentQuestion.id, value)
                }
            )
        }
    }
}

package com.zalvetro.pro

import android.app.Activity
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.speech.tts.TextToSpeech
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.NavigateBefore
import androidx.compose.material.icons.rounded.NavigateNext
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

private val TerminalBackground = Color(0xFFD8E6FF)

// Exam terminal screen: remembers the context, speech and feedback state, starts and stops speech,
// and lays out the header, group tabs, number grid, question pager and the previous and next buttons.
@Composable
private fun ProExamTerminalContent(
    title: String,
    allowBack: Boolean,
    questions: List<ProExamPrompt>,
    index: Int,
    attempt: Int,
    answered: Set<String>,
    marks: Map<String, Boolean>,
    notes: Map<String, String>,
    onJump: (Int) -> Unit,
    onAnswer: (String, Boolean) -> Unit,
    onSelect: (String, String) -> Unit,
    onFinish: () -> Unit,
    onExit: () -> Unit
) {
    val context = LocalContext.current
    // Walks the ContextWrapper chain to the first Activity; if there is none, the orientation
    // steps below do nothing.
    val activity = remember(context) { generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull() }
    val haptics = LocalHapticFeedback.current
    val speech = remember { mutableStateOf<TextToSpeech?>(null) }
    val speaking = remember { mutableStateOf(false) }
    val officialImage = remember { mutableStateOf<String?>(null) }
    DisposableEffect(context, activity) {
        // The current orientation is saved before portrait is forced so that onDispose can restore
        // it.
        val previousOrientation = activity?.requestedOrientation
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Declared before construction so the init callback can reach the engine it belongs to.
        var engine: TextToSpeech? = null
        engine = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {
                engine?.language = Locale.ITALIAN
                engine?.setSpeechRate(0.96f)
                // Only a successfully initialised engine is published, so on failure speech stays
                // null and every speech call is skipped.
                speech.value = engine
            }
        }
        // Stops and shuts down the engine, then clears the shared state so children never hold a
        // shut-down engine or a stale speaking flag.
        onDispose {
            if (previousOrientation != null) activity?.requestedOrientation = previousOrientation
            engine?.stop()
            engine?.shutdown()
            speech.value = null
            speaking.value = false
        }
    }
    // Any reading of the previous question stops whenever the index changes.
    LaunchedEffect(index) { speech.value?.stop() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(TerminalBackground)
            .safeDrawingPadding()
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ExamTerminalHeader(index, questions.size, answered.size, title, onExit)
        Spacer(Modifier.height(3.dp))
        // Out-of-range targets are ignored, and backward jumps only pass when allowBack is true.
        // With index 5 and allowBack false, 4 is dropped while 6 goes through.
        val goToQuestion = { target: Int -> if (target in questions.indices && (allowBack || target >= index)) onJump(target) }
        ExamGroupTabs(index, questions.size, goToQuestion)
        Spacer(Modifier.height(2.dp))
        ExamNumberGrid(index, questions, answered, goToQuestion)
        Spacer(Modifier.height(3.dp))
        Box(
            modifier = Modifier
                .weight(1f)
                .pointerInput(index, questions.size) {
                    // Drag deltas add up across one gesture and reset on end or cancel. The swipe
                    // counts only past 12% of the width, so 120 px on a 1000 px box.
                    var total = 0f
                    detectHorizontalDragGestures(
                        onHorizontalDrag = { _, delta -> total += delta },
                        onDragEnd = {
                            val threshold = size.width * 0.12f
                            if (total > threshold && allowBack && index > 0) {
                                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                                goToQuestion(index - 1)
                            } else if (total < -threshold) {
                                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                                if (index == questions.lastIndex) onFinish() else goToQuestion(index + 1)
                            }
                            total = 0f
                        },
                        onDragCancel = { total = 0f }
                    )
                }
        ) {
            AnimatedContent(
                targetState = index,
                modifier = Modifier.fillMaxSize(),
                transitionSpec = {
                    val direction = if (targetState >= initialState) 1 else -1
                    (
                        slideInHorizontally(tween(240)) { fullWidth -> direction * fullWidth / 4 }
                            + fadeIn(tween(180))
                        ) togetherWith (
                        slideOutHorizontally(tween(180)) { fullWidth -> -direction * fullWidth / 4 }
                            + fadeOut(tween(120))
                        )
                },
                label = "Pro exam question transition"
            ) { target ->
                ProQuestionStep(questions[target], attempt, marks, context, { id, value -> onAnswer(id, value) }, notes, { id, answer -> onSelect(id, answer) }, speaking, speech, officialImage)
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Disabled on the first question and whenever backward moves are not allowed.
            TextButton(onClick = { goToQuestion(index - 1) }, enabled = index > 0 && allowBack, contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp)) { ProChineseIcon(Icons.Rounded.NavigateBefore, null, modifier = Modifier.size(18.dp)); ProChineseText("Precedente", fontSize = 12.sp, fontWeight = FontWeight.Bold) }
            ProChineseText("左右滑动可切题 · 考试中不显示中文", modifier = Modifier.weight(1f), color = Color.Black.copy(alpha = 0.52f), fontSize = 10.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
            // Always enabled: on the last question it finishes the exam instead of moving on.
            TextButton(
                onClick = { if (index == questions.lastIndex) onFinish() else goToQuestion(index + 1) },
                contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp)
            ) { ProChineseText(if (index == questions.lastIndex) "Termina" else "Successiva", fontSize = 12.sp, fontWeight = FontWeight.Bold); ProChineseIcon(if (index == questions.lastIndex) Icons.Rounded.CheckCircle else Icons.Rounded.NavigateNext, null, modifier = Modifier.size(18.dp)) }
        }
    }
    // The dialog stays up while a file name is set, and dismissing it clears the name.
    officialImage.value?.let { fileName -> ProOfficialImageDialog(fileName, { officialImage.value = null }) }
}

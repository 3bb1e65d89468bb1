package com.zalvetro.pro

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Cancel
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import kotlin.math.cos
import kotlin.math.sin

private val TerminalBorder = Color(0xFFAFC2E3)

// Exam terminal layout: image (or timer panel), question text with speak button, answer panel.
@Composable
fun ExamTerminalBody(
    question: ProExamPrompt,
    index: Int,
    remainingSeconds: Int,
    waste: Boolean?,
    speechReady: Boolean,
    onSpeak: () -> Unit,
    onWasteChange: (Boolean) -> Unit,
    onImageClick: (String) -> Unit = {},
    selected: String? = null,
    onAnswer: (String) -> Unit = {}
) {
    val image = question.imagePath
    val haptic = LocalHapticFeedback.current
    Row(
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // With an image, the timer sits under it in a weighted column. Without one, a fixed 104dp
        // timer panel takes its place, and the text panel gains the freed width.
        if (image != null) {
            Column(
                Modifier.weight(1.05f).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The whole image surface is the tap target and passes the image path on. The dark
                // corner badge is only a visual hint with no handler of its own.
                Surface(
                    modifier = Modifier.weight(1f).fillMaxWidth().clickable { onImageClick(image) },
                    color = Color.White,
                    border = BorderStroke(1.dp, TerminalBorder)
                ) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        ProAssetImage(image, "\u5b98\u65b9\u9898\u56fe", Modifier.fillMaxSize().padding(4.dp))
                        Surface(
                            modifier = Modifier.align(Alignment.BottomEnd),
                            shape = RoundedCornerShape(topStart = 6.dp),
                            color = Color.Black.copy(alpha = 0.58f)
                        ) {
                            Icon(MinusIcon, "\u653e\u5927", tint = Color.White, modifier = Modifier.padding(3.dp).size(11.dp))
                        }
                    }
                }
                ProChineseText(
                    "TEMPO A DISPOSIZIONE",
                    color = Color.Black.copy(alpha = 0.5f),
                    fontSize = 7.5.sp,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
                // Under 180 seconds the time turns red. The timer panel at 136 and 138 repeats the
                // same threshold, so change all three together.
                ProChineseText(
                    formatTime(remainingSeconds),
                    color = if (remainingSeconds < 180) Color(0xFFD82E39) else Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White.copy(alpha = 0.68f), RoundedCornerShape(4.dp))
                        .padding(vertical = 2.dp)
                )
            }
        } else {
            Column(
                modifier = Modifier.width(104.dp).fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp),
                    shape = RoundedCornerShape(8.dp),
                    color = Color.White.copy(alpha = 0.88f),
                    border = BorderStroke(1.dp, TerminalBorder)
                ) {
                    Column(
                        Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        ProChineseIcon(Icons.Rounded.Timer, null, Modifier.size(18.dp), if (remainingSeconds < 180) Color(0xFFD82E39) else Color.Black)
                        ProChineseText("TEMPO", color = Color.Black.copy(alpha = 0.5f), fontSize = 7.5.sp, modifier = Modifier.padding(top = 2.dp))
                        ProChineseText(
                            formatTime(remainingSeconds),
                            color = if (remainingSeconds < 180) Color(0xFFD82E39) else Color.Black,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(top = 2.dp)
                        )
                    }
                }
            }
        }
        Surface(
            Modifier.weight(1.4f).fillMaxHeight(),
            color = Color.White,
            border = BorderStroke(1.dp, TerminalBorder)
        ) {
            Column(Modifier.fillMaxSize().padding(horizontal = 10.dp, vertical = 6.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    // The button stays disabled until speechReady. The tint at 158 dims to match.
                    IconButton(onClick = onSpeak, modifier = Modifier.size(24.dp).background(primaryBlue.copy(alpha = 0.12f), CircleShape), enabled = speechReady) {
                        Icon(VolumeUpIcon, "\u6717\u8bfb", tint = if (speechReady) highlightBlue else Color.Black.copy(alpha = 0.42f), modifier = Modifier.size(18.dp))
                    }
                    Spacer(Modifier.weight(1f))
                    ProChineseText("Domanda numero", color = Color.Black, fontSize = 9.5.sp)
                    // index is zero-based and shown one-based.
                    ProChineseText(
                        "${index + 1}",
                        color = Color.Black,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(start = 5.dp).size(22.dp).background(Color(0xFFF0F0F0)).padding(top = 2.dp)
                    )
                }
                // weight(1f) bounds the text to the height left under the header row. The scroll
                // then handles long question text instead of letting it push past the panel.
                Box(Modifier.fillMaxWidth().weight(1f).padding(top = 4.dp).verticalScroll(rememberScrollState()), contentAlignment = Alignment.TopStart) {
                    ProChineseText(
                        question.terminalText,
                        color = Color.Black,
                        fontSize = 14.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 19.sp
                    )
                }
            }
        }
        // The answer column has a fixed 156dp width. The image and text panels share the remaining
        // width in a 1.05 : 1.4 ratio.
        Surface(
            Modifier.width(156.dp).fillMaxHeight(),
            color = Color.White,
            border = BorderStroke(1.dp, TerminalBorder)
        ) {
            Column(
                Modifier.fillMaxSize().padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Selection is matched by string equality, so two options with identical text
                // would both show as selected.
                question.options.forEach { option ->
                    ProChineseChoiceButton(
                        option,
                        selected == option,
                        {
                            // The haptic fires before the callback, so feedback is given even if
                            // onAnswer changes state that recomposes this row away.
                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            onAnswer(option)
                        },
                        showKey = true,
                        selectedBackground = primaryBlue,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                // Null and false both render unchecked. Only true checks the box.
                Checkbox(
                    checked = waste == true,
                    onCheckedChange = {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        onWasteChange(it)
                    }
                )
            }
        }
    }
}

@Composable
private fun PracticeExpandedBody(
    question: ProExamPrompt,
    selected: String?,
    answer: String?,
    expanded: Boolean,
    onAnswer: (String?) -> Unit,
    fillChoices: Boolean = true,
    showExplanation: Boolean = true
) {
    Column(
        Modifier
            .fillMaxHeight()
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(if (expanded) 18.dp else 7.dp),
        verticalArrangement = if (expanded) Arrangement.Top else Arrangement.SpaceBetween
    ) {
        question.imagePath?.let {
            ProAssetImage(it, if (expanded) 180.dp else 104.dp)
            Spacer(Modifier.height(if (expanded) 16.dp else 8.dp))
        }
        if (expanded) {
            ProText(
                "QUESTION ${question.number}",
                color = Accent,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.2.sp
            )
            // The category line is skipped for blank categories, so no empty gap appears under the
            // number.
            if (question.category.isNotBlank()) ProText(
                question.category,
                color = Color.White.copy(alpha = 0.48f),
                fontSize = 10.sp,
                modifier = Modifier.padding(top = 4.dp)
            )
            Spacer(Modifier.height(13.dp))
        }
        ProChineseText(
            question.terminalText,
            color = Color.White,
            fontSize = if (expanded) 17.sp else 10.5.sp,
            lineHeight = if (expanded) 24.sp else 13.sp,
            maxLines = if (expanded) Int.MAX_VALUE else 2,
            overflow = if (expanded) TextOverflow.Clip else TextOverflow.Ellipsis
        )
        Spacer(Modifier.height(if (expanded) 16.dp else 6.dp))
        // Only expanded mode with fillChoices gets the centred, weighted choice block and the
        // primaryBlue highlight. Every other case uses the compact list with a darker highlight.
        if (fillChoices && expanded) {
            Column(Modifier.fillMaxWidth().weight(1f), verticalArrangement = Arrangement.Center) {
                question.options.forEach { option ->
                    ProChineseChoiceButton(option, selected == option, onAnswer, showKey = true, selectedBackground = primaryBlue, enabled = answer == null, modifier = Modifier.heightIn(min = 52.dp))
                    Spacer(Modifier.height(10.dp))
                }
            }
        } else {
            question.options.forEach { option ->
                ProChineseChoiceButton(option, selected == option, onAnswer, showKey = true, selectedBackground = Color(0xFF324B63), enabled = answer == null, modifier = Modifier.heightIn(min = if (expanded) 52.dp else 30.dp))
                Spacer(Modifier.height(4.dp))
            }
        }
        // The panel needs a revealed answer. In expanded mode it always shows. In compact mode it
        // shows only when the pick differs from the answer, so a correct compact pick stays
        // hidden. A null selection with a known answer counts as wrong.
        if (showExplanation && answer != null && (expanded || selected != answer))
            // Both flags come from the same comparison: answerExpanded is the exact negation of
            // correct, so the heading label appears only for wrong picks.
            PracticeExplanationPanel(question, selected == answer, expanded, answerExpanded = selected != answer)
    }
}

@Composable
private fun PracticeExplanationPanel(question: ProExamPrompt, correct: Boolean, expanded: Boolean, answerExpanded: Boolean = false) {
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = if (correct) CorrectGreen.copy(alpha = 0.14f) else WrongRed.copy(alpha = 0.13f),
        border = BorderStroke(1.dp, if (correct) CorrectGreen.copy(alpha = 0.72f) else WrongRed.copy(alpha = 0.72f)),
        modifier = Modifier.fillMaxWidth().padding(top = if (expanded) 12.dp else 5.dp)
    ) {
        Row(Modifier.padding(if (expanded) 14.dp else 8.dp)) {
            ProChineseIcon(if (correct) Icons.Rounded.CheckCircle else Icons.Rounded.Cancel, null, Modifier.size(if (expanded) 16.dp else 12.dp), if (correct) CorrectGreen else WrongRed)
            Spacer(Modifier.width(9.dp))
            if (answerExpanded) {
                ProChineseText("\u7b54\u6848\u89e3\u6790", color = if (correct) CorrectGreen else WrongRed, fontSize = if (expanded) 11.sp else 10.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(8.dp))
            }
            ProChineseText(
                question.explanation,
                color = Color.White.copy(alpha = 0.84f),
                fontSize = if (expanded) 12.sp else 10.sp
            )
        }
    }
}

/**
 * Minutes are not wrapped into hours: 125 gives "02:05" and 3600 gives "60:00". Negative input is
 * not clamped: -65 gives "-1:-5".
 */
private fun formatTime(seconds: Int) = "%02d:%02d".format(seconds / 60, seconds % 60)

@Composable
private fun FavoriteBurst(trigger: Int, modifier: Modifier = Modifier) {
    // Starting at 1 means idle: nothing visible until the effect snaps to 0.
    val progress = remember { Animatable(1f) }
    // The effect runs on first composition as well as on every new trigger, so the burst also
    // plays when the composable first appears. snapTo(0) restarts a burst that is still running.
    LaunchedEffect(trigger) {
        progress.snapTo(0f)
        progress.animateTo(1f, tween(520, easing = FastOutSlowInEasing))
    }
    // The Animatable starts at 1 and the tween ends at 1 without overshoot, so this holds at rest
    // too. Alpha is then 0 and the canvas draws fully transparent shapes.
    if (progress.value in 0f..1f) {
        Canvas(modifier) {
            val p = progress.value
            val cx = size.width * 0.5f; val cy = size.height * 0.5f
            val maxR = size.width * 1.6f
            // The ring grows from a quarter of the width to 1.6× the width, so at the end its
            // radius is well past the canvas edge.
            val ringR = lerp(size.width * 0.25f, maxR, p)
            // Fades linearly from opaque at p = 0 to invisible at p = 1.
            val alpha = (1f - p).coerceIn(0f, 1f)
            drawCircle(FavoriteGold.copy(alpha = alpha * 0.18f), radius = ringR, center = Offset(cx, cy),
                style = Stroke(width = (size.width * 0.08f * (1f - p)).coerceAtLeast(1f)))
            drawCircle(Color.White.copy(alpha = alpha * 0.22f), radius = size.width * 0.9f * (1f - p), center = Offset(cx, cy))
            // Ten rays at 36° spacing starting at 15° (15, 51, … 339). Even rays reach half the
            // width and odd rays 65% of that. With a 40px canvas at p = 1, that is 20px and 13px.
            // Each ray starts 0.1 × width (4px) out from the centre.
            repeat(10) { i ->
                val angle = (i * 36f) + 15f
                val rad = Math.toRadians(angle.toDouble())
                val len = size.width * 0.5f * p * (if (i % 2 == 0) 1f else 0.65f)
                val sx = cx + len * cos(rad).toFloat(); val sy = cy + len * sin(rad).toFloat()
                drawLine(Color.White.copy(alpha = alpha),
                    Offset(cx + size.width * 0.1f * cos(rad).toFloat(), cy + size.width * 0.1f * sin(rad).toFloat()),
                    Offset(sx, sy),
                    strokeWidth = (size.width * 0.13f * (1f - p * 0.7f)).coerceAtLeast(1f),
                    cap = StrokeCap.Round)
            }
        }
    }
}

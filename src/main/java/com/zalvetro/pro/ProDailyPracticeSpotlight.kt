/*
 * Shows a one-time coaching overlay on top of home content: a dimmed scrim with a hole cut around
 * one target element, a border and an arrow pointing at it, and a card with daily goal progress
 * and two buttons. Descendants report the target's window bounds through LocalProDailyGuideTarget.
 * ProHomeFirstPracticeGuide stores those bounds with its own window bounds and converts them to
 * container-local coordinates for ProDailyPracticeSpotlight. The overlay is shown only while the
 * intro flag is false and the goal is unmet, and either button sets the flag so the overlay goes
 * away.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

// Receives the window bounds of the element the daily practice guide should point at.
val LocalProDailyGuideTarget: ProvidableCompositionLocal<(Rect) -> Unit> = staticCompositionLocalOf<(Rect) -> Unit> { {} }

/**
 * Shifts the target by the container's top-left, so a target at window (40, 300) inside a
 * container at (0, 80) is drawn at (40, 220).
 */
@Composable
fun ProHomeFirstPracticeGuide(modifier: Modifier, completed: Int, goal: Int, onStart: () -> Unit, content: @Composable () -> Unit) {
    val introSeen = rememberProBooleanPreference("pro_home_ui", "daily_intro_seen_v1", false)
    var containerBounds by remember { mutableStateOf(Rect.Zero) }
    var targetBounds by remember { mutableStateOf(Rect.Zero) }
    Box(modifier.fillMaxSize().onGloballyPositioned { containerBounds = it.boundsInWindow() }) {
        // The provided lambda writes targetBounds, so a descendant that reports its bounds
        // triggers recomposition and moves the spotlight; outside this provider the default lambda
        // drops reports.
        CompositionLocalProvider(LocalProDailyGuideTarget provides { targetBounds = it }) {
            content()
        }
        // Rect.Zero means not yet measured, so nothing is drawn until both layout callbacks have
        // run at least once.
        if (!introSeen.value && completed < goal && containerBounds != Rect.Zero && targetBounds != Rect.Zero) {
            ProDailyPracticeSpotlight(
                rect = targetBounds.translate(Offset(-containerBounds.left, -containerBounds.top)),
                completed = completed.coerceIn(0, goal),
                goal = goal,
                onDismiss = remember(introSeen) { { introSeen.value = true } },
                onStart = remember(introSeen, onStart) { {
                    // The start action also sets the flag, so starting the practice hides the
                    // guide just as dismissing does; the remember keys keep one lambda instance
                    // until introSeen or onStart changes.
                    introSeen.value = true
                    onStart()
                } }
            )
        }
    }
}

/**
 * Draws in the parent Box's coordinate space, which is why rect arrives already translated to
 * container-local values.
 */
@Composable
private fun ProDailyPracticeSpotlight(rect: Rect, completed: Int, goal: Int, onDismiss: () -> Unit, onStart: () -> Unit) {
    val density = LocalDensity.current
    // The highlighted area is the target grown by 5dp on every side, so the hole and border do not
    // touch the target's edges.
    val spotlight = with(density) { 5.dp.toPx() }
    val highlighted = Rect(rect.left - spotlight, rect.top - spotlight, rect.right + spotlight, rect.bottom + spotlight)
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Width is the screen minus 40dp, capped at 360dp: a 392dp screen gives 352dp and a 600dp
        // screen gives 360dp.
        val cardWidth = (maxWidth - 40.dp).coerceAtMost(360.dp)
        val cardHeight = 206.dp
        val gap = 22.dp
        val margin = 12.dp
        val screenH = with(density) { maxHeight.toPx() }
        val cardH = with(density) { cardHeight.toPx() }
        val gapPx = with(density) { gap.toPx() }
        val marginPx = with(density) { margin.toPx() }
        val below = highlighted.bottom + gapPx
        // Put the card under the target if it fits, otherwise above it.
        val placeBelow = below + cardH <= screenH - marginPx
        // Example at 3x density on a 2000px screen: the card is 618px, the gap 66px and the margin
        // 36px. For a target with bottom 1500 and top 1200, 1566 + 618 exceeds 1964, so the card
        // goes above at 1200 - 66 - 618 = 516. The clamp keeps the card below the top margin even
        // if it then overlaps the target.
        val y = if (placeBelow) below else (highlighted.top - gapPx - cardH).coerceAtLeast(marginPx)
        // Offscreen compositing makes BlendMode.Clear erase only this layer's pixels, so the
        // content underneath shows through the hole instead of black. A tap anywhere on the scrim
        // runs onStart.
        Canvas(
            Modifier.fillMaxSize().graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }.clickable(onClick = onStart),
            remember(highlighted) {
                {
                    drawRect(Color.Black.copy(alpha = 0.58f))
                    // Punch a transparent hole over the highlighted target.
                    drawRoundRect(
                        Color.Transparent,
                        topLeft = Offset(highlighted.left, highlighted.top),
                        size = Size(highlighted.width, highlighted.height),
                        cornerRadius = CornerRadius(24.dp.toPx()),
                        blendMode = BlendMode.Clear
                    )
                }
            }
        )
        // Outlines the hole with the same 24dp corner radius and is clickable as well, so tapping
        // the target itself also starts.
        Box(
            Modifier
                .offset(remember<Density.() -> IntOffset>(highlighted) { { IntOffset(highlighted.left.roundToInt(), highlighted.top.roundToInt()) } })
                .width(with(density) { highlighted.width.toDp() })
                .height(with(density) { highlighted.height.toDp() })
                .border(3.dp, primaryBlue, RoundedCornerShape(24.dp))
                .clickable(onClick = onStart)
        )
        // The icon is 34dp, and subtracting 17dp centres it horizontally on the target and
        // vertically in the middle of the gap.
        ProChineseIcon(
            Icons.Rounded.ArrowDownward,
            null,
            Modifier
                .offset(remember<Density.() -> IntOffset>(placeBelow, highlighted, gapPx, density) {
                    {
                        // The arrow is rotated 180° when the card is below, so it points up at the
                        // target; above the target it keeps its downward direction.
                        with(density) {
                            IntOffset(
                                (highlighted.center.x - 17.dp.toPx()).roundToInt(),
                                (if (placeBelow) highlighted.bottom + gapPx / 2f - 17.dp.toPx() else highlighted.top - gapPx / 2f - 17.dp.toPx()).roundToInt()
                            )
                        }
                    }
                })
                .size(34.dp)
                .graphicsLayer { rotationZ = if (placeBelow) 180f else 0f },
            tint = primaryBlue
        )
        // The card is centred horizontally and offset by y from the top, the same origin used for
        // the highlighted rect.
        Surface(
            Modifier
                .align(Alignment.TopCenter)
                .offset(remember<Density.() -> IntOffset>(y) { { IntOffset(0, y.roundToInt()) } })
                .width(cardWidth)
                .height(cardHeight),
            shape = RoundedCornerShape(26.dp),
            color = Color.White,
            tonalElevation = 0.dp,
            shadowElevation = 10.dp,
            border = BorderStroke(1.dp, primaryBlue.copy(alpha = 0.22f))
        ) {
            Column(Modifier.fillMaxWidth().padding(22.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Shows the goal as a large number next to the label.
                    Text(goal.toString(), fontSize = 42.sp, fontWeight = FontWeight.Black, color = primaryBlue)
                    Spacer(Modifier.width(7.dp))
                    Text("каждый день", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Black)
                }
                // completed is already clamped by the caller, so this never shows a negative
                // count.
                Text("выполнено $completed из $goal", Modifier.padding(top = 5.dp), style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold, color = profileSecondary)
                Spacer(Modifier.height(18.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)) {
                    // Both buttons take weight 1, so they share the row width equally; dismiss
                    // only sets the flag, while start also runs the caller's action.
                    ProGlassDialogButton("Не сейчас", onDismiss, filled = false, modifier = Modifier.weight(1f))
                    ProGlassDialogButton("✨ Начать", onStart, filled = true, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/** A button of the guide's card: filled in primaryBlue, or outlined. */
@Composable
private fun ProGlassDialogButton(text: String, onClick: () -> Unit, filled: Boolean, modifier: Modifier = Modifier) {
    if (filled) Button(onClick, modifier, colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)) { Text(text, fontWeight = FontWeight.Black) }
    else OutlinedButton(onClick, modifier) { Text(text, color = primaryBlue, fontWeight = FontWeight.Black) }
}

/*
 * Tracks the net horizontal movement of each drag gesture and, once the gesture ends, jumps the
 * practice session back one question, passing the save callback along.
 */
package com.zalvetro.pro

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

// A rightward drag of more than 70dp goes back to the previous question.
internal suspend fun PointerInputScope.dragSwipeToPrevious(
    currentIndex: Int,
    session: ProCapSession,
    save: () -> Unit,
) {
    // Holds the net travel in pixels for the current gesture and is reset at each drag start.
    // Leftward deltas subtract, so 100dp right then 40dp left nets 60dp and does not trigger.
    var dragged = 0f
    detectHorizontalDragGestures(
        onDragStart = { dragged = 0f },
        onDragEnd = {
            if (dragged > 70.dp.toPx() && currentIndex > 0) {
                // The currentIndex > 0 check prevents jumping before the first question.
                proCapPracticeJump(session, save, currentIndex - 1)
            }
        },
        onHorizontalDrag = { _, delta -> dragged += delta },
    )
}

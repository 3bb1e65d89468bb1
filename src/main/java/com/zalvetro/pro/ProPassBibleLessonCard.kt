/*
 * Draws one lazy-list row as a lesson card. The row index picks a lesson from items, and a
 * clickable rounded Surface with the card colors wraps ProPassBibleLessonContent. The click
 * handler is a ProPassBibleLessonClick built from the access flag, the lesson, selectedID and the
 * membership callback. selectedID is shared mutable state handed to that handler rather than a
 * plain value.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

internal class ProPassBibleLessonCard(
    private val items: List<ProBibleLesson>,
    private val hasAccess: Boolean,
    private val selectedID: MutableState<String?>,
    private val onOpenMembership: () -> Unit
) : @Composable (LazyItemScope, Int) -> Unit{

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must fall within items; the LazyItemScope argument is not used.
        val lesson = items[index]
        Surface(
            onClick = remember(hasAccess, selectedID, lesson, onOpenMembership) {
                ProPassBibleLessonClick(
                    hasAccess = hasAccess,
                    lesson = lesson,
                    onOpenMembership = onOpenMembership,
                    selectedID = selectedID
                )
            },
            shape = RoundedCornerShape(22.dp),
            color = cardBackground,
            border = BorderStroke(1.dp, cardBorder)
        ) {
            ProPassBibleLessonContent(hasAccess = hasAccess, lesson = lesson)
        }
    }
}

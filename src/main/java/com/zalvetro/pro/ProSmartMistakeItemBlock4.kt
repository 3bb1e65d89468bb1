/*
 * Renders the mistake group at the given index as a smart-route row with a fixed icon, tint and
 * subtitle, showing the group's title and question count; tapping it runs a ReasonGroupOpenAction
 * built from the callback and group.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.TrackChanges
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

class ProSmartMistakeItemBlock4(
    private val items: List<ProMistakeGroup>,
    private val onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit
) {
    @Composable
        operator fun invoke(item: LazyItemScope, index: Int) {
            val group = items[index]
                SmartRouteRow(
                    icon = Icons.Rounded.TrackChanges,
                    tint = Color(0xFF168DE2),
                    title = group.title,
                    subtitle = "集中处理同一种卡点",
                    count = group.questions.size,
                    onClick = remember(onOpenQuestions, group) {
                        // Remembered per callback and group, so recomposition reuses one action
                        // until either changes.
                        ReasonGroupOpenAction(onOpenQuestions, group)
                    }
                )
        }
}

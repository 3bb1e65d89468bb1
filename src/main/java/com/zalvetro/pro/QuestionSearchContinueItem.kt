/*
 * Lazy-list button that adds 100 to a shared visible-count state on each click. Its label shows
 * the current count against the total number of results.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// 继续显示：每次多显示 100 题
@Composable
internal fun LazyItemScope.QuestionSearchContinueItem(
    visibleCount: MutableIntState,
    results: List<ProQuestion>
) {
    // Keyed on the state object, so recompositions reuse the same click lambda; each click adds
    // exactly 100, e.g. 100 becomes 200.
    val onContinue = remember(visibleCount) { { visibleCount.intValue += 100 } }
    OutlinedButton(
        onClick = onContinue,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp)
    ) {
        // Reading intValue during composition makes the label recompose after each click.
        ProChineseText("继续显示 100 题（已显示 ${visibleCount.intValue}/${results.size}）")
    }
}

package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Shows each segment in its own rounded card with a 1dp border.
 */
class SegmentItem(private val items: List<ProBilingualSegment>) : @Composable (LazyItemScope, Int) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val segment = items[index]
        // The 24dp corners and the card colours match the other cards on this screen.
        Surface(shape = RoundedCornerShape(24.dp), color = cardBackground, border = BorderStroke(width = 1.dp, color = cardBorder)) {
            SegmentContent(segment = segment)
        }
    }
}

/*
 * Indexed lazy-list item that draws one bilingual segment as a bordered, rounded card. SegmentItem
 * picks the segment by index and wraps it in a Surface, and SegmentContent lays out the Italian
 * sentence over the Chinese draft inside it.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class SegmentItem(private val items: List<ProBilingualSegment>) : @Composable (LazyItemScope, Int) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the index falls outside items.
        val segment = items[index]
        // The card uses the shared cardBackground and cardBorder colors, with a 1 dp outline and
        // 24 dp corners.
        Surface(shape = RoundedCornerShape(24.dp), color = cardBackground, border = BorderStroke(width = 1.dp, color = cardBorder)) {
            SegmentContent(segment = segment)
        }
    }
}

/** The Italian sentence of a segment over its Chinese draft. */
@Composable
private fun SegmentContent(segment: ProBilingualSegment) {
    Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        ProChineseText(segment.italian, color = profileText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        ProChineseText(segment.chineseDraft, color = profileSecondary, fontSize = 15.sp)
    }
}

/*
 * Renders a lazy-list header showing how many category pairs it was built with.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlin.Pair

internal class CategoryCountHeaderItem(private val categories: List<Pair<ProTrapCategory, List<ProMistakeQuestion>>>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // This counts categories, not questions, so an empty list shows 0.
        ProChineseText("${categories.size} 大易错题型分类", color = profileText, fontSize = 18.sp, fontWeight = FontWeight.Black)
    }
}

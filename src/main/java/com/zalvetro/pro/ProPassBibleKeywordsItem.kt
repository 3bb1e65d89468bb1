/*
 * Renders the lesson's keywords as one section, joined into a single string with spaced dot
 * separators.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProPassBibleKeywords(selected: ProBibleLesson) {
    BibleSection("关键词", selected.keywords.joinToString("  ·  "))
}

/*
 * Renders the lesson's related topics as one section, joined into a single string with slash
 * separators.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProPassBibleRelated(selected: ProBibleLesson) {
    BibleSection("相关章节", selected.relatedTopics.joinToString(" / "))
}

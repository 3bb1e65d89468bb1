/*
 * Renders the lesson's content text as a titled section through BibleSection.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProPassBibleMeaning(selected: ProBibleLesson) {
    BibleSection("讲义", selected.content)
}

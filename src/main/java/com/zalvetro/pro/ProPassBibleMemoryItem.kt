/*
 * Renders the lesson's memory tip as a section, passing SoftBlue as its colour argument.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProPassBibleMemory(selected: ProBibleLesson) {
    BibleSection("记忆方法", selected.memoryTip, SoftBlue)
}

/*
 * Builds one semibold lazy-list line listing the available practice options, joined by 、, before a
 * fixed phrase.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

private class FlashDashboardHintItem(
    private val repository: ProVocabularyFlashRepository,
    private val speechReady: Boolean
) {
    @Composable
    fun LazyItemScope.Content() {
        ProChineseText(
            // Picture mode is only offered once at least four distinct images exist
            buildList {
                // Imageless items are dropped and repeats counted once: six items sharing three
                // images count as 3, so no picture option.
                if (repository.allItems.mapNotNull { it.imageAsset }.distinct().size >= 4) add("看图")
                if (speechReady) add("听音")
                add("反向练")
            }.joinToString("、") + "，把考试意大利语真正记住",
            color = profileSecondary,
            fontWeight = FontWeight.SemiBold
        )
    }
}

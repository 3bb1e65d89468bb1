/*
 * Lazy-list item that shows a bold hint whose wording depends on whether the shared nullable
 * answer state has been set.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

/**
 * Any non-null answer, whether true or false, selects the second hint.
 */
private class LessonAnswerHintItem(private val answer: MutableState<Boolean?>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // No answer yet: prompt to read the question first
        ProChineseText(if (answer.value == null) "先读原题，遇到困难再打开帮助" else "先看原因，再进入下一步", fontWeight = FontWeight.Bold)
    }
}

/*
 * Supplies a lazy-list item that shows ProQuestionTeacherAction for q. The action's flag is fed
 * back into showingTeacher.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ProCapTeacherItem(
    private val q: ProCapQuestion,
    private val correct: Boolean,
    private val selected: String,
    private val showingTeacher: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProQuestionTeacherAction(
            ProQuestionTeacherContext.cap(q, if (correct) null else selected),
            correct,
            { showingTeacher.value = it }
        )
    }
}

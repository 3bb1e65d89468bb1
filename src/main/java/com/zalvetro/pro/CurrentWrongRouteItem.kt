/*
 * Builds one lazy-list item that shows a SmartRouteRow counting the current wrong questions, and
 * opens those same questions from the row's trailing lambda.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class CurrentWrongRouteItem(
    private val wrongQuestions: List<ProMistakeQuestion>,
    private val onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit,
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        SmartRouteRow(
            Icons.Rounded.ErrorOutline,
            Color(0xFFFF8D31),
            "当前错题",
            "先订正仍未消化的题",
            wrongQuestions.size,
        ) {
        // The title matches the row label so the opened screen carries the same name, and the list
        // goes through disperse() before it is handed on.
        onOpenQuestions(
            "当前错题",
            wrongQuestions.disperse()
        )
    }
    }
}

/*
 * Builds one lazy-list item that shows a SmartRouteRow for the similar-practice questions, using
 * the list size as its count and opening the list from the row's trailing lambda.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Route
import androidx.compose.runtime.Composable

private class SimilarPracticeRouteItem(
    private val similarQuestions: List<ProMistakeQuestion>,
    private val onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit,
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        SmartRouteRow(
            Icons.Rounded.Route,
            primaryBlue,
            "错题相似追练",
            "换个问法确认你真的会了",
            similarQuestions.size,
        ) {
        // The same label is reused as the title, and the questions go through disperse() before
        // onOpenQuestions receives them.
        onOpenQuestions(
            "错题相似追练",
            similarQuestions.disperse()
        )
    }
    }
}

/*
 * Builds one lazy-list item that feeds SmartSnapshot the wrong-question count and the titles of
 * the first topic group and first reason group.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class SmartSnapshotItem(
    private val wrongQuestions: List<ProMistakeQuestion>,
    private val topicGroups: List<ProMistakeGroup>,
    private val reasonGroups: List<ProMistakeGroup>,
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        SmartSnapshot(
            wrongCount = wrongQuestions.size,
            topTopic = topicGroups.firstOrNull()?.title,
            topReason = reasonGroups.firstOrNull()?.title,
        )
    }
}

/*
 * Shows one question in a lazy list as a home action card. The card lists the question's official
 * number and correct option key, its Italian text and one labelled line for each option, and
 * tapping it passes the question to open.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.runtime.Composable

class WordTrainingItemCard(
    private val items: List<ProCapQuestion>,
    private val open: (ProCapQuestion) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val question = items[index]
        HomeActionCard(
            title = "#${question.officialNumber} · 官方正确选项 ${question.correctOptionKey}",
            subtitle = "${question.italian}\n${question.options.joinToString("\n", transform = CapOptionLabel)}",
            icon = Icons.AutoMirrored.Rounded.ArrowForward,
            onClick = { open(question) },
        )
    }
}

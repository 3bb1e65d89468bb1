/*
 * Adds one lazy-list item for the sprint vocabulary block, passing the account's active flag and
 * openFeature straight through.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyListScope

internal class HomeSprintVocabularyItem(
    private val account: ProDirectAccount,
    private val openFeature: (String) -> Unit
) {
    fun LazyListScope.Content() {
        item { ProHomeSprintVocabulary(account.active, openFeature) }
    }
}

/*
 * A lazy-list item that renders ProHomePatternRules with isLegalStatuteQuestion fixed to false and
 * forwards its open events unchanged to openFeature.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProPatternRulesItem(
    private val openFeature: (String) -> Unit
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(columnScope: LazyItemScope) {
        ProHomePatternRules(isLegalStatuteQuestion = false, onOpen = openFeature)
    }
}

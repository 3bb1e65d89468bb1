package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ProPatternRulesItem(
    private val openFeature: (String) -> Unit
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(columnScope: LazyItemScope) {
        // Lazy-list item that shows the pattern rules with header turned off.
        ProHomePatternRules(header = false, openFeature = openFeature)
    }
}

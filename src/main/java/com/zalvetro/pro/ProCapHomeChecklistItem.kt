/*
 * Supplies a lazy-list item that renders one feature row; clicking it calls start with the key
 * "preparation".
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.runtime.Composable

/**
 * Implements the composable function type itself, so an instance can be passed directly as item
 * content.
 */
internal class ProCapHomeChecklistItem(
    private val start: (String) -> Unit
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProHomeFeatureRow(
            Icons.Rounded.Checklist,
            primaryBlue,
            "考前清单与备忘",
            "保存复习计划与个人备忘。",
            "CAP KB",
            { -> start("preparation") }
        )
    }
}

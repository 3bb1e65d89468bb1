/*
 * Keeps a click callback and, when invoked in a lazy list item, calls SprintAction with a fixed
 * icon, title, subtitle and color.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Event
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class SprintKeywordsItem(
    private val onKeywords: () -> Unit,
) {
    context(scope: LazyItemScope)
    @Composable
    operator fun invoke() {
        // Only the callback varies, and the color is an inline literal rather than a shared
        // constant.
        SprintAction(Icons.Rounded.Event, "意大利语关键词", "先看懂 non、deve、può、vietato", Color(0xFF198CE8), onKeywords)
    }
}

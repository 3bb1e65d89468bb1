/*
 * Draws one list row as a text button labelled with the pair's first value, whose click handler
 * comes from context for that pair.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ProGuestProfileItemContent(
    private val items: List<Pair<String, String>>,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on context and item, so the handler is rebuilt only when either changes, not on
        // every recomposition.
        val onLinkClick = remember(context, item) { context.linkClickHandler(item) }
        TextButton(onClick = onLinkClick) {
            ProChineseText(text = item.first)
        }
    }
}

/*
 * Puts the search field in a lazy list item, bound to the query state, and also writes to the
 * debounced state.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ProEasyLearnBrowserSearchItem(
    private val query: MutableState<String>,
    private val debounced: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val value = query.value
        // Clearing the field sets debounced to empty right away; non-empty edits update only query
        // here.
        EasySearch(value, { query.value = it; if (it.isEmpty()) debounced.value = "" })
    }
}

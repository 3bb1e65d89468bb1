/*
 * Renders the collection at an index with EasyPath; the callback it passes records that collection
 * as the shared selected value.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class EasyCollectionItem(
    private val items: List<ProEasyCollection>,
    private val selected: MutableState<ProEasyCollection?>,
) : @Composable (LazyItemScope, Int) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val collection = items[index]
        // The lambda captures this collection itself, not the index.
        EasyPath(collection) { selected.value = collection }
    }
}

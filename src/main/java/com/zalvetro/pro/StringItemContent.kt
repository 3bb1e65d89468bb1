/*
 * Draws the string at a given index inside ProSurface, using ProGuestLibraryStringContent to build
 * the content.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class StringItemContent(private val items: List<String>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(@Suppress("unused") scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val text = items[index]
        ProSurface(content = ProGuestLibraryStringContent(text))
    }
}

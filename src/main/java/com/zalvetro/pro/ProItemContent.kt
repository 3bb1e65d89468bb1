/*
 * Draws the list item at a given index by casting that element to ProExamProfile and wrapping its
 * content in ProSurface.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ProItemContent(private val items: List<Any>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(@Suppress("unused") scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if the element at this index is not a ProExamProfile.
        val profile = items[index] as ProExamProfile
        ProSurface(content = ProGuestLibraryProContent(profile))
    }
}

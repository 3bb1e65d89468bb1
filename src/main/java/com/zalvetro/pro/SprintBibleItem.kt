/*
 * Holds a description and callback and, when invoked in a lazy list item, passes them to
 * SprintAction with a fixed book icon, title and primaryBlue.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Book
import androidx.compose.runtime.Composable

internal class SprintBibleItem(
    private val learningDescription: String,
    private val onBible: () -> Unit,
) {
    /**
     * The LazyItemScope context parameter means invoke() can only be called inside lazy list item
     * content.
     */
    context(scope: LazyItemScope)
    @Composable
    operator fun invoke() {
        SprintAction(Icons.Rounded.Book, "考前宝典", learningDescription, primaryBlue, onBible)
    }
}

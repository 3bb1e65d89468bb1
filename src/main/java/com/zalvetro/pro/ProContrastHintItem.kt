/*
 * Wraps a fixed message as a lazy list item rendered through ProContrastHint.
 */
package com.zalvetro.pro

import androidx.compose.runtime.Composable

internal class ProContrastHintItem(
    private val message: String,
) {
    @Composable
    operator fun invoke(item: androidx.compose.foundation.lazy.LazyItemScope) {
        ProContrastHint(message)
    }
}

/*
 * Wraps ErrorMessage in a lazy list item, wiring its dismiss action to the shared message state.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Shows the current error message; dismissing it clears the message.
internal class ErrorMessageItem(
    private val text: String,
    private val message: MutableState<String?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Remembered without keys, so the lambda keeps the first message state it captured.
        val onDismiss = remember { { message.value = null } }
        ErrorMessage(text = text, onDismiss = onDismiss)
    }
}

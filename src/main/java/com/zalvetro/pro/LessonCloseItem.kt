/*
 * Full-width button that closes a lazy-list preview: a tap runs the caller's onClose callback and
 * then sets the shared showing flag to false.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class LessonCloseItem(private val showing: MutableState<Boolean>, private val onClose: () -> Unit) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // onClose runs before showing is cleared, so the callback still sees showing as true; the
        // minimum height is 52 dp.
        Button(onClick = {
            onClose()
            showing.value = false
        }, modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp), content = ProAppTexts.closePreviewLabel)
    }
}

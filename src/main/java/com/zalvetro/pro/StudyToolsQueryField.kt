/*
 * Renders a single-line text field bound to the shared query state. Typing writes straight into
 * query.value, so anything reading that state sees the new text on the next recomposition.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class StudyToolsQueryField(
    private val query: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        OutlinedTextField(
            value = query.value,
            onValueChange = remember { { text: String -> query.value = text } },
            modifier = Modifier.fillMaxWidth(),
            label = { StudyToolsQueryLabel() },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            // The clear icon is only shown while there is something to clear
            trailingIcon = if (query.value.isNotEmpty()) StudyToolsQueryTrailingIcon(query) else null
        )
    }
}

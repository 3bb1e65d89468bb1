/*
 * Binds a full-width, single-line outlined text field to a caller-owned search state, writing each
 * edit straight back to it. While the text is non-empty, it adds a JudgmentSearchClear trailing
 * button that shares the same state.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class JudgmentSearchField(private val search: MutableState<String>) {

    @Composable
    fun LazyItemScope.Content() {
        // The field keeps no text of its own: it shows search.value, so an edit only appears once
        // onValueChange stores it.
        OutlinedTextField(
            value = search.value,
            onValueChange = { search.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { ProChineseText("搜索罚分词组，如 安全 / 修正 / 和式") },
            // The clear button is only shown while there is search text
            trailingIcon = if (search.value.isNotEmpty()) {
                { JudgmentSearchClear(search).Content() }
            } else {
                // Passing null instead of an empty lambda leaves no trailing icon slot.
                null
            },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )
    }
}

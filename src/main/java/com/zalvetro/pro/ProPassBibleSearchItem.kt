/*
 * Binds a single-line outlined search field to caller-owned string state, so the field keeps no
 * text of its own.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ProPassBibleSearch(searchState: MutableState<String>) {
    // Reading the state here makes this item recompose on each change, which keeps the displayed
    // text in step with edits from any other writer of the state.
    val query = searchState.value
    OutlinedTextField(
        value = query,
        onValueChange = { searchState.value = it },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text("搜索章节、口诀、关键词、错误点") },
        leadingIcon = { Text("⌕") },
        shape = RoundedCornerShape(18.dp)
    )
}

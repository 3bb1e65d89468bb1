/*
 * Shows a single-line outlined search field whose value is read from the searchText property of a
 * ProPatternStudyState and written back on every edit.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ProVerifiedPatternStudySearch(searchText: ProPatternStudyState) {
    OutlinedTextField(
        value = searchText.searchText,
        onValueChange = { searchText.searchText = it },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        placeholder = { ProChineseText("搜索必对 / 必错（词条）") },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        singleLine = true
    )
}

/*
 * Shows a horizontally scrolling row of filter chips bound to one shared category state. Clicking
 * a chip writes its value into that state. Each chip's selected look is derived by comparing the
 * state to its own value.
 */
package com.zalvetro.pro

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * FilterChip is an experimental Material 3 API, so this opt-in is needed to call it.
 */
@OptIn(
    androidx.compose.material3.ExperimentalMaterial3Api::class
)
@Composable
internal fun LazyItemScope.ProSavedWordsCategoryItem(
    categories: List<String>,
    category: MutableState<String?>
) {
    // The row scrolls sideways, so many categories stay on one line instead of wrapping.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // A null category means no filter is applied.
        FilterChip(
            selected = category.value == null,
            onClick = { category.value = null },
            label = { ProChineseText("全部") }
        )
        // If the state holds a value not in this list, no chip shows as selected; a duplicate
        // entry would show two selected chips.
        categories.forEach { item ->
            FilterChip(
                selected = category.value == item,
                onClick = { category.value = item },
                label = { ProChineseText(item) }
            )
        }
    }
}

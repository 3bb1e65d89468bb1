/*
 * Renders a close icon button that empties the shared search text when tapped.
 */
package com.zalvetro.pro

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class JudgmentSearchClear(
    private val search: MutableState<String>,
) {
    @Composable
    fun Content() {
        // With the text now empty, the search field's isNotEmpty check fails, so this button
        // disappears on the next recomposition.
        IconButton(onClick = { search.value = "" }) {
            Icon(Icons.Outlined.Close, contentDescription = "clear")
        }
    }
}

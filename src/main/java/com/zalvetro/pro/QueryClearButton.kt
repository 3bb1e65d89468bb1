/*
 * Shows a clear icon only while the query text is non-empty; tapping it writes an empty string
 * back into the shared state.
 */
package com.zalvetro.pro

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class QueryClearButton(private val queryState: MutableState<String>) {
    @Composable
    operator fun invoke() {
        if (readQuery(queryState).isNotEmpty()) {
            IconButton(onClick = { writeQuery(queryState, "") }) { VehicleQueryIcon() }
        }
    }
}

/*
 * Click handler that selects a filter chip by writing its label into shared state.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState

private class FilterChipAction(
    private val label: String,
    private val filter: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        filter.value = label
    }
}

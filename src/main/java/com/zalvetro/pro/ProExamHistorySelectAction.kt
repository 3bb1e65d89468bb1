/*
 * Stores one history entry in the shared selection state, which opens that entry's detail view.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState

internal class ProExamHistorySelectAction(
    private val result: ProMockHistoryEntry,
    private val selected: MutableState<ProMockHistoryEntry?>
) : () -> Unit {
    override fun invoke() {
        selected.value = result
    }
}

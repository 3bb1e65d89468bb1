/*
 * Sets the shared selection to the collection's id when invoked.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState

private class ProEasyLearnBrowserSelectAction(
    private val path: ProEasyCollection,
    private val selected: MutableState<String>
) {
    operator fun invoke() {
        selected.value = path.id
    }
}

/*
 * Click handler that stores one history entry as the result to show, then switches the route to
 * "result".
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState

internal class ProCapHistoryResultAction(
    private val history: ProCapHistory,
    private val resultState: MutableState<ProCapHistory?>,
    private val routeState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        resultState.value = history
        routeState.value = "result"
    }
}

/*
 * A function object that, when invoked, makes its fixed stat the current selection in the shared
 * state.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState

private class JudgmentStatSelector(
    private val stat: JudgmentStat,
    private val selected: MutableState<JudgmentStat>,
) : () -> Unit {
    override fun invoke() {
        selected.value = stat
    }
}

/*
 * Parameterless callback that passes its fixed goal to selectTrack when invoked.
 */
package com.zalvetro.pro

private class SelectGoalAction(
    private val selectTrack: (ProTrack) -> Unit,
    private val goal: ProTrack
) : () -> Unit {
    override fun invoke() {
        selectTrack(goal)
    }
}

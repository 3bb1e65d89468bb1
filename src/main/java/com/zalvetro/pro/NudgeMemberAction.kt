/*
 * Nudges one member through the service when invoked, then posts a success text or the error's
 * message.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NudgeMemberAction(
    private val scope: CoroutineScope,
    private val service: ProStudyTeamService?,
    private val member: ProStudyTeamMember,
    private val message: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // invoke returns once the coroutine is launched, not when the call completes.
            runCatching { service!!.nudge(member.userId) }
                .onSuccess { message.value = "已发送站内提醒" }
                .onFailure { message.value = it.message }
        }
    }
}

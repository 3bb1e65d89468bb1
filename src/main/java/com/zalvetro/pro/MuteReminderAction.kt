/*
 * Blocks one member's reminders when invoked, running the call in the given scope and writing a
 * result text into message.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MuteReminderAction(
    private val scope: CoroutineScope,
    private val service: ProStudyTeamService?,
    private val member: ProStudyTeamMember,
    private val message: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // A null service also fails here, so onFailure reports it like any service error.
            runCatching { service!!.setReminderBlock(member.userId, true) }
                .onSuccess { message.value = "已屏蔽这位成员的提醒" }
                .onFailure { message.value = it.message }
        }
    }
}

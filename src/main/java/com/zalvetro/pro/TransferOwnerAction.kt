/*
 * Passes the member's id to transferOwner when invoked; on success it calls refresh with the
 * shared loading, dashboard and message states.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TransferOwnerAction(
    private val scope: CoroutineScope,
    private val service: ProStudyTeamService?,
    private val member: ProStudyTeamMember,
    private val loading: MutableState<Boolean>,
    private val dashboard: MutableState<ProStudyTeamDashboard?>,
    private val message: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Only a failure writes message directly here; after a successful transfer, message is
            // left to refresh.
            runCatching { service!!.transferOwner(member.userId) }
                .onSuccess { refresh(service, scope, loading, dashboard, message) }
                .onFailure { message.value = it.message }
        }
    }
}

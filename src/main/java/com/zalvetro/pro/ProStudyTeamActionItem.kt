/*
 * Lays out a row of two equal buttons. One hands off to the caller's practice callback. The other
 * requests a new challenge from the service in the given coroutine scope. Results come back only
 * through shared MutableState holders: challengeId on success, message on refusal or failure, and
 * loading around the request.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 「继续刷题 + 发起挑战」双按钮行；挑战创建成功后记录其 challengeId。
 */
@Composable
fun LazyItemScope.ProStudyTeamActionItem(
    onContinuePractice: () -> Unit,
    config: ProStudyTeamRemoteConfig,
    scope: CoroutineScope,
    service: ProStudyTeamService?,
    challengeId: MutableState<String?>,
    message: MutableState<String?>,
    loading: MutableState<Boolean>,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both buttons take weight 1f, so each gets half the row width.
        PrimaryTeamButton(
            title = "继续刷题",
            onClick = onContinuePractice,
            modifier = Modifier.weight(1f),
        )
        // The click lambda is remembered and rebuilt only when config, scope, service or
        // challengeId change. With challenges switched off it only sets the message and sends no
        // request.
        OutlinedButton(
            onClick = remember(config, scope, service, challengeId) { { if (!config.challengesEnabled) { message.value = "10题挑战暂未开放" } else {
                loading.value = true
                scope.launch {
                    // runCatching turns any thrown error into a failure, so the error's message is
                    // shown instead of the exception leaving the coroutine.
                    runCatching { service!!.createChallenge() }.onSuccess { challengeId.value = it }.onFailure { message.value = it.message }
                    // Loading is cleared after both success and failure.
                    loading.value = false
                }
            } } },
            modifier = Modifier.weight(1f),
        ) { Text("发起挑战") }
    }
}

package com.zalvetro.pro

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

// Cancels the running request job when the effect leaves the composition
class ProAITeacherJobDisposable(
    private val requestJobState: MutableState<Job?>
) : DisposableEffectResult {
    override fun dispose() {
        // A null job means no request ran; cancelling a finished job does nothing.
        this.requestJobState.value?.cancel()
    }
}

/*
 * Click handler that records the chosen challenge's id as the selected one when invoked.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState

internal class ProStudyTeamChallengeSelectAction(
    private val challenge: ProStudyTeamChallengeSummary,
    private val selectedChallengeId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        selectedChallengeId.value = challenge.id
    }
}

package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class ChallengeItemContent(
    private val items: List<ProStudyTeamChallengeSummary>,
    private val challengeId: MutableState<String?>
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items; an out-of-range index throws.
        val challenge = this@ChallengeItemContent.items[index]
        
        // Keyed on the state and the challenge, so a new item or state holder rebuilds the
        // click action.
        val onClick = remember(challengeId, challenge) {
            ProStudyTeamChallengeSelectAction(challenge, challengeId)
        }
        ChallengeRow(
            challenge.completedCount,
            challenge.participantCount,
            challenge.myStatus,
            onClick
        )
    }
}

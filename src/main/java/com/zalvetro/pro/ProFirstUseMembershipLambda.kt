/*
 * Wraps the membership screen for the first-use flow and passes goal through unchanged. On
 * continue it writes to two state holders that the caller owns, so the caller's next recomposition
 * hides this screen and moves to the next step.
 */
package com.zalvetro.pro

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ProFirstUseMembershipLambda(
    private val showingMembership: MutableState<Boolean>,
    private val step: MutableIntState,
    private val goal: ProTrack,
) {
    @Composable
    operator fun invoke() { ProDirectMembership(
            // Leaving the membership screen moves the first-use flow on to step 7
            onContinue = {
                showingMembership.value = false
                step.intValue = 7
            },
            goal = goal,
        )
    }
}

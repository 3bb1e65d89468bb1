/*
 * Renders the hand-in button for an exam session. A click closes the submit prompt and has
 * progress.submit turn the session into a history entry, given the current time. That entry is
 * stored as the result, save is called with the shared states, and the route changes to "result".
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ProCapSubmitButton(
    private val progress: ProCapProgress,
    private val session: ProCapSession,
    private val account: ProDirectAccount,
    private val owner: String,
    private val progressState: MutableState<ProCapProgress>,
    private val prefs: SharedPreferences,
    private val context: Context,
    private val routeState: MutableState<String>,
    private val showSubmitState: MutableState<Boolean>,
    private val resultState: MutableState<ProCapHistory?>,
    private val errorState: MutableState<String>,
    private val revisionState: MutableIntState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            {
                showSubmitState.value = false
                resultState.value = progress.submit(session, System.currentTimeMillis())
                save(account, owner, prefs, context, progressState, errorState, revisionState)
                // The route switches last, after resultState is set and save has run, so the
                // result screen opens with the new entry already in place.
                routeState.value = "result"
            },
        ) { ProChineseText("交卷") }
    }
}

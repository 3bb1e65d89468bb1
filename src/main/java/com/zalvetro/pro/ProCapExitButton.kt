/*
 * Renders a text button that ends an exam. On click it hides the exit prompt and removes the
 * "exam" entry from the progress sessions. It then calls save with the account, owner, preferences
 * and shared states, and finally sets the route back to the initial route given at construction.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ProCapExitButton(
    private val progress: ProCapProgress,
    private val account: ProDirectAccount,
    private val owner: String,
    private val progressState: MutableState<ProCapProgress>,
    private val prefs: SharedPreferences,
    private val context: Context,
    private val routeState: MutableState<String>,
    private val initialRoute: String,
    private val showExitState: MutableState<Boolean>,
    private val errorState: MutableState<String>,
    private val revisionState: MutableIntState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            {
                showExitState.value = false
                // Runs before save, so save is called only after the exam session is gone.
                progress.sessions.remove("exam")
                save(account, owner, prefs, context, progressState, errorState, revisionState)
                routeState.value = initialRoute
            },
        ) { ProChineseText("退出考试") }
    }
}

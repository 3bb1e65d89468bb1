/*
 * Renders a save text button. When clicked, it passes the current team, reminders and challenges
 * values to onSave in that order.
 */
package com.zalvetro.pro

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class NotificationSettingsSaveButton(
    private val onSave: (Boolean, Boolean, Boolean) -> Unit,
    private val team: MutableState<Boolean>,
    private val reminders: MutableState<Boolean>,
    private val challenges: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {
        TextButton(
            content = NotificationSettingsSaveLabel,
            onClick = {
                onSave(
                    team.value,
                    reminders.value,
                    challenges.value
                )
            }
        )
    }
}

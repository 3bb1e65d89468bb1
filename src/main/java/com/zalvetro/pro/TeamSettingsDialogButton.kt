/*
 * Shows a save button that, when clicked, hands onSave the trimmed name, the target, the date or
 * null, and whether the date field is blank. It is enabled only while the trimmed name has 2 to 16
 * characters.
 */
package com.zalvetro.pro

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class TeamSettingsDialogButton(
    private val onSave: ((String, Int?, String?, Boolean) -> Unit),
    private val name: MutableState<String>,
    private val target: MutableState<Int?>,
    private val date: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // Keyed on the state holders rather than their values; the lambda reads each value at
        // click time, so edits made after composition are still sent.
        val onClick = remember(onSave, name, target, date) {
            {
                val trimmedName = name.value.trim()
                val enteredTarget = target.value
                val enteredDate = date.value
                // The date is only passed on when it has the yyyy-MM-dd form
                onSave(trimmedName, enteredTarget, if (enteredDate.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) enteredDate else null, date.value.isBlank())
            }
        }
        val validName = name.value.trim()
        val enabled = validName.length in 2..16
        TextButton(
            onClick = onClick,
            enabled = enabled,
            content = { ProChineseText("保存") }
        )
    }
}

/*
 * Lays out one tappable control for each option of a question in a single row, and stores the key
 * of the tapped option in capChoice.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ProUsageGuideChoiceRow(cap: ProCapQuestion, capChoice: MutableState<String?>) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        // Each control gets an equal share of the width through weight(1f), and is told whether
        // its key matches capChoice; if two options shared a key, both would match.
        cap.options.forEach { option ->
            ProPracticeChoiceControl(option.key, option.key, "", primaryBlue, capChoice.value == option.key, Modifier.weight(1f), true, { capChoice.value = option.key })
        }
    }
}

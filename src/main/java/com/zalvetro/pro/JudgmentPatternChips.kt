/*
 * Draws a row of filter chips for the thresholds 5, 10 and 20 that read and write a caller-owned
 * MutableIntState. A chip click stores its value in that state, and Compose recomposes so the
 * matching chip shows as selected with a filter icon.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FilterAlt
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

/**
 * The state is passed in rather than remembered here, so whoever holds it can read the chosen
 * threshold.
 */
private class JudgmentPatternChips(
    private val minimum: MutableIntState,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Example: tapping the 10 chip sets intValue to 10, so only that chip is selected and
        // shows the icon.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Selectable minimum thresholds
            listOf(5, 10, 20).forEach { value ->
                FilterChip(
                    selected = minimum.intValue == value,
                    onClick = { minimum.intValue = value },
                    label = { JudgmentPatternChipLabel(value) },
                    leadingIcon = if (minimum.intValue == value) {
                        { Icon(Icons.Outlined.FilterAlt, contentDescription = null) }
                    } else {
                        // If the stored minimum is none of 5, 10 or 20, every chip takes this
                        // branch and none appears selected.
                        null
                    },
                )
            }
        }
    }
}

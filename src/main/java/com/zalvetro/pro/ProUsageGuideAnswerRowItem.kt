/*
 * Lays out two equal-width buttons, true then false, that each write their value into the shared
 * nullable answer state. Each button's face comes from the answer label built for its value. A
 * click replaces any earlier choice, and composables reading the same state, such as the result
 * item, update from it.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ProUsageGuideAnswerRowItem(
    private val answer: MutableState<Boolean?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) on each button splits the row width evenly, with true on the left.
                listOf(true, false).forEach { value ->
                    Button(
                        onClick = { answer.value = value },
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 52.dp),
                    ) {
                // The label's invoke is a RowScope extension, so it runs in the Button content's
                // RowScope.
                with(ProUsageGuideAnswerLabel(value = value)) { invoke() }
                    }
                }
            }

    }
}

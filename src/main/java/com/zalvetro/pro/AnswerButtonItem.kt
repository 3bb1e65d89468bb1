/*
 * Renders a full-width button that copies the pending true/false choice into answer, which commits
 * it.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.AnswerButtonItem(
    answer: MutableState<Boolean?>,
    pending: MutableState<Boolean?>,
) {
    // The button stays disabled while pending is null, so a click never writes null into answer;
    // heightIn keeps it at least 52 dp tall.
    Button(
        onClick = { answer.value = pending.value },
        enabled = pending.value != null,
        modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
    ) { Text("确认答案") }
}

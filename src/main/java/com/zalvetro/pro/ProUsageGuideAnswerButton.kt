/*
 * Shows the check button, which copies the pending choice into capAnswer; the option cards read
 * capAnswer to decide whether to show the correct option.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ProUsageGuideAnswerButton(capAnswer: MutableState<String?>, capChoice: MutableState<String?>) {
    // Disabled while nothing is chosen, so a click never sets capAnswer to null; choosing again
    // afterwards needs another click to update it.
    Button(onClick = { capAnswer.value = capChoice.value }, modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp), enabled = capChoice.value != null) { Text("Controlla") }
}

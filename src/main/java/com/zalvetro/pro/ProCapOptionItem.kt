/*
 * Renders one answer option as a full-width button, labelled with the option's key and its Italian
 * text; the first tap records the option's key as the answer and marks practice, and later taps do
 * nothing.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

@Composable
private fun LazyItemScope.ProCapOptionItem(
    items: List<ProCapOption>,
    index: Int,
    answer: MutableState<String?>,
    context: Context
) {
    val option = items[index]
    OutlinedButton(
        onClick = {
            if (answer.value == null) {
                // Setting the answer makes it non-null, so the guard above rejects further taps
                // and practice is marked only once while the answer stays set.
                answer.value = option.key
                ProReminder.markPractice(context, ProTrack.CAP_KB)
            }
        },
        modifier = Modifier.fillMaxWidth(),
    ) { ProChineseText(text = "${option.key}. ${option.italian}") }
}

/*
 * Draws one answer button for each word in a lazy list. Clicks go to a ChoiceClickAction, which
 * shares the selection state and preferences.
 */
package com.zalvetro.pro

import android.content.SharedPreferences
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class WordTrainingItemButton(
    private val items: List<String>,
    private val selectedState: MutableState<String?>,
    private val current: LanguageHint,
    private val scopeKey: String,
    private val preferences: SharedPreferences,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val word = items[index]
        val selected = selectedState.value
        // Selection is one-shot. Any non-null selection disables every button, including the
        // chosen one, until the state goes back to null.
        val canSelect = selected == null
        val onClick = ChoiceClickAction(word, current, scopeKey, preferences, selectedState)
        // heightIn keeps each button at least 48 dp tall even when the word is short.
        OutlinedButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            enabled = canSelect,
            content = { ProChineseText(word) },
        )
    }
}

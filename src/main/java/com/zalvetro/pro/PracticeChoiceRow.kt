/*
 * Lays out a true choice and a false choice side by side, and each writes its value into pending
 * when tapped.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.PracticeChoiceRow(pending: MutableState<Boolean?>) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Both choices get weight(1f), so they split the row width evenly after the 12 dp gap;
        // tapping again only overwrites pending, and nothing here sets it back to null.
        PracticeChoice(true, pending.value, Modifier.weight(1f)) { pending.value = true }
        PracticeChoice(false, pending.value, Modifier.weight(1f)) { pending.value = false }
    }
}

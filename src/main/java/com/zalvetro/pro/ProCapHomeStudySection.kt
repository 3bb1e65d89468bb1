/*
 * Draws the study section header. A title fills the row's spare width, and a button opens the
 * membership route.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal class ProCapHomeStudySection(
    private val open: (String) -> Unit,
    private val account: ProDirectAccount,
) {
    @Composable
    fun LazyItemScope.Content() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight lets the title absorb the free space, so the button stays at the end of
            // the row.
            ProHomeSectionTitle("学习功能", modifier = Modifier.weight(1f))
            TextButton(onClick = { open("membership") }) {
                // The with call gives the label's RowScope extension this Row's scope, so its text
                // follows the account state.
                with(ProCapHomeAccountLabel(account)) { Content() }
            }
        }
    }
}

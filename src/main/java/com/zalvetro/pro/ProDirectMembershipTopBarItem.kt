/*
 * A lazy-list item that draws the membership top bar with a fixed title. The back callback is
 * passed straight through.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProDirectMembershipTopBarItem(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        ProMembershipTopBar(title = "考前冲刺包", onBack = onBack)
    }
}

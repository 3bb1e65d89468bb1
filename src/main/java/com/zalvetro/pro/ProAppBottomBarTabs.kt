/*
 * Draws one NavigationBarItem per tabs entry, in list order; each entry's third value is the id
 * that is compared with the shared tab state and written to it on click.
 */
package com.zalvetro.pro

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.graphics.vector.ImageVector

internal class ProAppBottomBarTabs(
    private val tabs: List<Triple<String, ImageVector, Int>>,
    private val tab: MutableIntState
) : @Composable (RowScope) -> Unit{
    @Composable
    override fun invoke(rowScope: RowScope) {
        for (it in tabs) {
            // Entries that share a third value are highlighted together; if none matches, none is
            // highlighted.
            val selected = tab.intValue == it.third
            // Keyed on tab and the entry, so the same click lambda is kept across recompositions.
            val onClick = remember(tab, it) { { tab.intValue = it.third } }
            rowScope.NavigationBarItem(selected = selected, onClick = onClick, icon = { ProAppTabIcon(
                it
            )() }, label = { ProAppTabLabel(it)() }, colors = NavigationBarItemDefaults.colors(
                primaryBlue, primaryBlue, softBlue, MaterialTheme.colorScheme.onSurface,
                MaterialTheme.colorScheme.onSurface
            ))
        }
    }
}

/*
 * Lays out a 72dp Material NavigationBar inside the bar's rounded surface, with a transparent
 * container and no tonal elevation so the surface's color, shape and shadow show instead; the
 * items come from ProAppBottomBarTabs, which is handed the NavigationBar's RowScope as this.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.height
import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

internal class ProAppBottomBarSurface(
    private val tabs: List<Triple<String, ImageVector, Int>>,
    private val tab: MutableIntState
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        NavigationBar(modifier = Modifier.height(72.dp), containerColor = Color.Transparent, tonalElevation = 0.dp, content = { ProAppBottomBarTabs(
            tabs, tab
        )(this) })
    }
}

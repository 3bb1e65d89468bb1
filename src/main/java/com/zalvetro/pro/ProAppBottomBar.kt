/*
 * Draws the app's floating bottom navigation bar, or nothing while any of three mode flags is set.
 * The flags and the selected-tab value are Compose state, so changing them recomposes the bar and
 * shows or hides it. The tab list and selection pass unchanged to ProAppBottomBarSurface and then
 * to ProAppBottomBarTabs, which draw the items.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

internal class ProAppBottomBar(
    private val examActive: MutableState<Boolean>,
    private val practiceActive: MutableState<Boolean>,
    private val featureActive: MutableState<Boolean>,
    private val tabs: List<Triple<String, ImageVector, Int>>,
    private val tab: MutableIntState
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // The bottom bar is hidden while an exam, practice or feature screen is open.
        if (examActive.value || practiceActive.value || featureActive.value) {
            return
        }
        // Insets padding is applied first, so the bar sits above the system navigation bar before
        // the extra 16dp side and 8dp vertical margins.
        Box(modifier = Modifier.fillMaxWidth().windowInsetsPadding(
            WindowInsets.navigationBars
        ).padding(horizontal = 16.dp, vertical = 8.dp), contentAlignment = Alignment.Center) {
            // On narrow screens the surface fills the width; past 640dp it stops growing and the
            // Box centers it.
            Surface(modifier = Modifier.widthIn(max = 640.dp).fillMaxWidth(), shape = RoundedCornerShape(
                30.dp
            ), color = cardBackground.copy(alpha = 0.97f), shadowElevation = 12.dp, content = { ProAppBottomBarSurface(
                tabs, tab
            )() })
        }
    }
}

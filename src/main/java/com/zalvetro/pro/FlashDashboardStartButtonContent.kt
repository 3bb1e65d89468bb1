/*
 * Fills the start button's row with an icon and a 16 sp label, both chosen by whether a session is
 * active.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class FlashDashboardStartButtonContent(
    private val hasActiveSession: Boolean
) {
    @Composable
    fun RowScope.Content() {
        // Arrow for continuing, play for starting; the null description leaves the neighbouring
        // text to announce the action.
        ProChineseIcon(
            if (hasActiveSession) Icons.AutoMirrored.Rounded.ArrowForward else Icons.Rounded.PlayArrow,
            contentDescription = null
        )
        ProChineseText(
            if (hasActiveSession) "继续闪记" else "开始闪记",
            fontWeight = FontWeight.Black,
            fontSize = 16.sp
        )
    }
}

/*
 * Draws a rounded, bordered card in a lazy list and hands all six constructor values unchanged to
 * FlashDashboardSurfaceContent; this class only chooses the frame.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

private class FlashDashboardItem(
    private val onStart: (ProVocabularyFlashMode) -> Unit,
    private val onToggleModes: () -> Unit,
    private val repository: ProVocabularyFlashRepository,
    private val hasFullAccess: Boolean,
    private val hasActiveSession: Boolean,
    private val modePicker: Boolean
) {
    @Composable
    fun LazyItemScope.Content() {
        // Corners round at 24 dp; the border is primaryBlue at 22% opacity.
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = cardBackground,
            border = BorderStroke(1.dp, primaryBlue.copy(alpha = 0.22f))
        ) {
            // Named arguments keep the three Boolean flags from being swapped silently if the
            // callee's parameter order changes.
            FlashDashboardSurfaceContent(
                onStart = onStart,
                onToggleModes = onToggleModes,
                repository = repository,
                hasFullAccess = hasFullAccess,
                hasActiveSession = hasActiveSession,
                modePicker = modePicker
            )
        }
    }
}

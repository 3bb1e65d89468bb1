/*
 * Holds what one practice card shows: its mode, title, icon and detail.
 */
package com.zalvetro.pro

import androidx.compose.ui.graphics.vector.ImageVector

internal data class PracticeCard(
    val mode: PracticeMode,
    val title: String,
    val icon: ImageVector,
    val detail: String,
)

package com.zalvetro.pro

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A small study tile on the Pro home screen that leads to [route].
 */
data class ProHomeStudyTile(
    val route: String,
    val icon: ImageVector,
    val tint: Color,
    val title: String,
    val subtitle: String
)

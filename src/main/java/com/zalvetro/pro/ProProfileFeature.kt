/*
 * Bundles a route string, title, subtitle and Compose vector icon into one value.
 */
package com.zalvetro.pro

import androidx.compose.ui.graphics.vector.ImageVector

data class ProProfileFeature(
    val route: String,
    val title: String,
    val subtitle: String,
    val icon: ImageVector
)

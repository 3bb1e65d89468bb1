/*
 * Holds the title, subtitle, optional detail and icon for one membership entry.
 */
package com.zalvetro.pro

import androidx.compose.ui.graphics.vector.ImageVector

private data class ProMembershipInfo(
    val title: String,
    val subtitle: String,
    val detail: String = "",
    val icon: ImageVector
)

/*
 * Holds a composable lambda that draws the rounded auto-mirrored back arrow through
 * ProChineseIcon, labelled for accessibility.
 */
package com.zalvetro.pro

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.runtime.Composable

internal object StudyToolsBackIcon {
    val lambda: @Composable () -> Unit = { ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "返回") }
}

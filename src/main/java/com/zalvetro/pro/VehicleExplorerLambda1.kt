/*
 * Supplies the back arrow tinted VehicleInk. Because it is auto-mirrored, it flips direction in
 * right-to-left layouts, and its description labels it.
 */
package com.zalvetro.pro

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object VehicleExplorerLambda1 {
    val lambda: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "返回学习", tint = VehicleInk) }
}

/*
 * Supplies the rounded close icon for clearing a search, with a content description that screen
 * readers announce.
 */
package com.zalvetro.pro

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object VehicleClearSearchIcon {
    val lambda: @Composable () -> Unit = { Icon(Icons.Rounded.Close, contentDescription = "清空搜索") }
}

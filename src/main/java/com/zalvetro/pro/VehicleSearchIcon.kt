/*
 * Supplies the rounded search icon with a null content description, so accessibility services
 * treat it as decorative.
 */
package com.zalvetro.pro

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object VehicleSearchIcon {
    val lambda: @Composable () -> Unit = { Icon(Icons.Rounded.Search, contentDescription = null) }
}

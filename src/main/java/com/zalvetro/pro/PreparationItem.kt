/*
 * A lazy-list item that shows the practical-preparation entry as a ProHomeFeatureRow, using the
 * current track's label as its badge. A tap calls openFeature with "preparation".
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DirectionsCar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class PreparationItem(
    private val track: ProTrack,
    private val openFeature: (String) -> Unit
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(columnScope: LazyItemScope) {
        ProHomeFeatureRow(
            icon = Icons.Rounded.DirectionsCar,
            tint = primaryBlue,
            title = "Pratica · 实操准备",
            subtitle = "车辆检查与考前自查，按当前驾照保存。",
            badge = track.label,
            onClick = remember(openFeature) { { openFeature("preparation") } }
        )
    }
}

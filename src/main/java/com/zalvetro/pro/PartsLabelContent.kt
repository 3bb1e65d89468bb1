/*
 * Renders a lazy-list section header as the label, a middle dot and the number of parts, in bold
 * muted text. For example, a label with three parts reads "label · 3".
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class PartsLabelContent(
    private val label: String,
    private val parts: List<VehiclePart>,
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(p1: LazyItemScope) {
        ProChineseText(
            text = "$label · ${parts.size}",
            color = VehicleMuted,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

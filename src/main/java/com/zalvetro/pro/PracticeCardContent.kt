/*
 * Emits a practice card's icon, bold title and small gray detail text, in that order, into the
 * caller's layout.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal class PracticeCardContent(private val card: PracticeCard) {
    @Composable
    operator fun invoke(item: ColumnScope) {
        // The null content description marks the icon as decorative; it is tinted with the shared
        // primary blue.
        ProChineseIcon(
            card.icon,
            null,
            tint = primaryBlue
        )
        ProChineseText(
            text = card.title,
            fontWeight = FontWeight.Bold
        )
        ProChineseText(
            text = card.detail,
            color = Color.Gray,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

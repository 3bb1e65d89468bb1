/*
 * Shows recommended practice cards in a horizontally scrolling grid with a fixed height of 152 dp.
 * Each card is a 144 dp clickable surface holding an icon, a bold title and gray detail text. A
 * tap passes the card's mode name, lowercased, to onStart.
 */
package com.zalvetro.pro

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun ProRecommendedPracticeGrid(cards: List<PracticeCard>, onStart: (String) -> Unit) {
    // GridCells.Adaptive(170.dp) fits as many rows of at least 170 dp as the height allows, with
    // at least one. Since (152 + 12) / (170 + 12) rounds down to 0, the grid always keeps a single
    // row.
    LazyHorizontalGrid(
        rows = GridCells.Adaptive(170.dp),
        modifier = Modifier.fillMaxWidth().height(152.dp),
        contentPadding = PaddingValues(end = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // No key is given, so items are identified by their position in cards.
        items(
            items = cards,
        ) { card ->
            ProSurfaceContent(
                modifier =
                    Modifier
                        .height(144.dp)
                        .clickable { onStart(card.mode.name.lowercase()) },
            ) {
                // The icon's content description is null, so only the title and detail text
                // describe the card to accessibility services.
                ProChineseIcon(card.icon, null, tint = primaryBlue)
                ProChineseText(card.title, fontWeight = FontWeight.Bold)
                ProChineseText(
                    card.detail,
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

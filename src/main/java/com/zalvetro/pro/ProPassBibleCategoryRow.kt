/*
 * Draws a horizontally scrolling row of pill-shaped chips, one for each category string, and uses
 * it as a single-choice filter. Tapping a chip writes its string into the shared MutableState.
 * Every chip compares its string with that state to choose highlighted or plain colors.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ProPassBibleCategoryRow(
    categories: List<String>,
    category: MutableState<String>,
) {
    // Each chip reads category.value during composition, so a tap recomposes the row and moves the
    // highlight without any other wiring.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Chips match the state by string equality, so duplicate entries would highlight together,
        // and an empty list draws an empty row.
        items(categories) { item ->
            Surface(
                onClick = { category.value = item },
                shape = CircleShape,
                color = if (category.value == item) primaryBlue else cardBackground,
                border = BorderStroke(1.dp, if (category.value == item) primaryBlue else cardBorder),
            ) {
                ProChineseText(
                    item,
                    color = if (category.value == item) Color.White else profileText,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 9.dp),
                )
            }
        }
    }
}

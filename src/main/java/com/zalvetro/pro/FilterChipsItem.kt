/*
 * Renders a horizontally scrolling row of five fixed filter chips bound to a shared MutableState.
 * Tapping a chip writes its label into that state, and every chip recomputes its colours by
 * comparing the state with its own label. Exactly one chip appears selected when the state holds
 * one of these labels, and none otherwise.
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
internal fun FilterChipsItem(filter: MutableState<String>) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The label text is the value stored in filter, so any value outside this list leaves
        // every chip unselected.
        items(listOf("全部", "未学", "已学", "薄弱", "常考")) { item ->
            Surface(
                onClick = { filter.value = item },
                shape = CircleShape,
                color = if (filter.value == item) primaryBlue else cardBackground,
                border = BorderStroke(1.dp, primaryBlue.copy(alpha = .22f))
            ) {
                ProChineseText(
                    item,
                    color = if (filter.value == item) Color.White else primaryBlue,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Black,
                    modifier = Modifier.padding(horizontal = 15.dp, vertical = 9.dp)
                )
            }
        }
    }
}

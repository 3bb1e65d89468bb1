/*
 * Shows the small bold label for a toggle between viewing all items and only unmastered ones, with
 * its text and colour chosen from showsOnlyUnmastered.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ProVerifiedPatternStudyShowToggleText(
    themeColor: Color,
    showsOnlyUnmastered: MutableState<Boolean>
) {
        // Only reads the flag: when it is true the label is white, otherwise it takes themeColor,
        // and nothing here writes the state.
        ProChineseText(
            text = if (showsOnlyUnmastered.value) "看全部" else "只看未掌握",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            color = if (showsOnlyUnmastered.value) Color.White else themeColor,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }

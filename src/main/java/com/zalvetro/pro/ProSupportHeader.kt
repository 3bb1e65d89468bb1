/*
 * Draws a 64dp-tall header row with a circular back button at the start edge and the title
 * centred. Pressing the button calls the onBack callback given at construction, so the caller
 * decides what going back means. Colours and text come from shared values such as cardBackground
 * and profileText.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ProSupportHeader(
    private val onBack: () -> Unit,
    private val title: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The title is centred in the full Box width rather than in the space beside the button,
        // so it lines up with the screen centre.
        Box(
            Modifier
                .fillMaxWidth()
                .height(64.dp),
            contentAlignment = Alignment.Center,
        ) {
            // align(CenterStart) overrides the Box's centre alignment for this child only. Because
            // size comes before background, the circle fills exactly 46dp.
            IconButton(
                onClick = onBack,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(46.dp)
                    .background(cardBackground, CircleShape),
            ) {
                ProBackArrowIcon(
                    modifier = Modifier.size(24.dp),
                    tint = profileText,
                )
            }
            ProChineseText(
                title,
                color = profileText,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black,
            )
        }
    }
}

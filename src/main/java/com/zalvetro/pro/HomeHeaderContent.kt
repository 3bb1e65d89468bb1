/*
 * Builds the header item at the top of the home list: a large app title, a line with the question
 * count, a motto and a row of two trust chips. The only input is the question list, and only its
 * size is shown, so the count follows whichever list the caller passes.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Verified
import androidx.compose.material.icons.rounded.WifiOff
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Header item of the home list: app title, question count, motto and trust chips. */
@Composable
internal fun LazyItemScope.HomeHeaderContent(
    matching: List<ProQuestion>
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        ProChineseText(
            text = "考Patente Pro",
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 40.sp,
            fontWeight = FontWeight.Black
        )
        // Shows "official question bank · N questions" with N taken from the list size, so a list
        // of 120 shows 120 and an empty list shows 0.
        ProChineseText(
            text = "官方题库 · ${matching.size} 题",
            color = textBlue,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        ProChineseText(
            text = "你现在不练，以后什么时候练？",
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 21.sp,
            fontWeight = FontWeight.Black
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both chips get weight 1f, so they split the row's width equally after the 6 dp gap;
            // the second one says the app is available offline.
            ProHomeTrustChip(Icons.Rounded.Verified, "官方题库", Modifier.weight(1f))
            ProHomeTrustChip(Icons.Rounded.WifiOff, "离线可用", Modifier.weight(1f))
        }
    }
}

/*
 * Shows the selected lesson's title and then its summary in a lazy list item.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.ProPassBibleHeader(selected: ProBibleLesson) {
    ProChineseText(selected.title, color = ProfileText, fontSize = 29.sp, fontWeight = FontWeight.Black, lineHeight = 36.sp)
    // The 8.dp top padding separates the summary from the title, and the summary uses smaller,
    // lighter secondary text.
    ProChineseText(selected.summary, modifier = Modifier.padding(top = 8.dp), color = ProfileSecondary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, lineHeight = 22.sp)
}

/*
 * Renders the bold "全部" filter label with fixed padding and size, so the single isAllSelected flag
 * changes only its text colour.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ProVerifiedPatternStudyAllLabel(isAllSelected: Boolean) {
    ProChineseText(
        "全部",
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp),
        color = if (isAllSelected) Color.White else ProfileText,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}

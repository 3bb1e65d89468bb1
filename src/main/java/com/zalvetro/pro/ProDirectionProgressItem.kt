/*
 * Builds the header item of the direction training list: a title, a fixed description, and a
 * summary line with the correct and total counts and a whole-number accuracy percentage.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Header item of the direction training list: title, description and accuracy summary.
@Composable
internal fun LazyItemScope.ProDirectionProgressItem(
    correct: Int,
    total: Int
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        ProChineseText(
            text = "左右方向训练",
            color = proDirectionPrimaryText,
            fontSize = 30.sp,
            fontWeight = FontWeight.Black
        )
        ProChineseText(
            text = "只练 destra / sinistra、左右转、方向箭头和驾驶视角。目标是考试里看到左右，马上反应。",
            color = proDirectionSecondaryText,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 20.sp
        )
        // Integer division drops the fraction, so 7 of 9 gives 700 / 9 = 77. A total of 0 yields 0
        // instead of dividing by zero.
        val rate = if (total == 0) 0 else correct * 100 / total
        ProChineseText(
            text = "训练记录：$correct / $total，正确率 $rate%",
            color = textBlue,
            fontSize = 13.sp,
            fontWeight = FontWeight.Black
        )
    }
}

/*
 * Renders the list header for pattern study: a large black-weight title, then a smaller secondary
 * line. The second line starts with state.questionCount and picks CAP or Vero/Falso wording from
 * isCap.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 题库规律速通列表的头部：标题与题量说明。
 */
@Composable
internal fun LazyItemScope.ProVerifiedPatternStudyItemContent(
    isCap: Boolean,
    state: ProPatternStudyState,
) {
    // Keeps 8.dp between title and description and aligns both to the start edge.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        ProChineseText(
            text = "题库规律速通",
            color = profileText,
            fontSize = 28.sp,
            fontWeight = FontWeight.Black,
        )
        // The count prefix is shared by both branches. For example, questionCount 120 with isCap
        // true gives "基于 120" followed by the CAP text.
        ProChineseText(
            text = "基于 ${state.questionCount}" + if (isCap) {
                " 道 CAP 官方原题核对完整选项表达。只展示在其对应题目中一致属于正确或干扰选项的表达；先读完整题干，再选择 A/B/C。"
            } else {
                " 道官方真题统计，提炼 100% 对应 Vero / Falso 的高频判断短语，先认表达，再做秒杀。"
            },
            color = profileSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 19.sp,
        )
    }
}

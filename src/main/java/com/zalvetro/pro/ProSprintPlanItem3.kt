/*
 * Renders a second fixed Chinese sprint-plan heading with the same styling: 21 sp, Black weight,
 * profileText colour.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
private fun LazyItemScope.ProSprintPlanItem3() = ProChineseText("已连接的学习系统", color = profileText, fontSize = 21.sp, fontWeight = FontWeight.Black)

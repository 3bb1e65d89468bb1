/*
 * Renders a fixed Chinese heading as a lazy list item, in profileText colour at 21 sp with Black
 * (heaviest) font weight.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
private fun LazyItemScope.ProSprintPlanItem2() = ProChineseText("今天照这个顺序", color = profileText, fontSize = 21.sp, fontWeight = FontWeight.Black)

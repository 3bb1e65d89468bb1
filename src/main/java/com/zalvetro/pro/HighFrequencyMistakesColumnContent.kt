/*
 * Lays out a titled card body with two equal tiles side by side, one for the hardest questions and
 * one for trap questions. Each tile shows its title and question count. When tapped, a tile hands
 * a title string and a question list to onOpenQuestions, which decides what to open. The hardest
 * list is passed through unchanged.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun HighFrequencyMistakesColumn(hardest: List<ProMistakeQuestion>, onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit, traps: List<ProMistakeQuestion>) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        ProChineseText("核心避坑刷题入口", color = profileText, fontWeight = FontWeight.Black, fontSize = 17.sp)
        // Both tiles use weight(1f) and a fixed 74 dp height, so they split the row width evenly
        // and stay the same height whatever their text.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // A tile is disabled when its list is empty, so neither tile sends an empty list to
            // onOpenQuestions.
            Surface(onClick = { onOpenQuestions("全站最难题集", hardest) }, modifier = Modifier.weight(1f).height(74.dp), shape = RoundedCornerShape(16.dp), color = softBlue, enabled = hardest.isNotEmpty()) {
                HighFrequencyMistakesSummaryContent(hardest)
            }
            // Trap questions are dispersed and capped at 30 before opening
            Surface(onClick = { onOpenQuestions("语法陷阱防坑", ProMistakeIntelligence.disperse(traps).take(30)) }, modifier = Modifier.weight(1f).height(74.dp), shape = RoundedCornerShape(16.dp), color = Color(0xFFFFF5E8), enabled = traps.isNotEmpty()) {
                // The tile shows traps.size before the 30 cap, so with 45 traps it reads 45 while
                // tapping opens 30.
                HighFrequencyMistakesTrapContent(traps)
            }
        }
    }
}

@Composable
private fun HighFrequencyMistakesSummaryContent(hardest: List<ProMistakeQuestion>) = Column(Modifier.padding(12.dp)) {
    ProChineseText("全站最难题集", color = primaryBlue, fontSize = 14.sp, fontWeight = FontWeight.Black)
    // Each summary tile stacks its title over a smaller secondary-colored count inside 12 dp
    // padding.
    ProChineseText("${hardest.size} 题", color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun HighFrequencyMistakesTrapContent(traps: List<ProMistakeQuestion>) = Column(Modifier.padding(12.dp)) {
    ProChineseText("语法陷阱防坑", color = Color(0xFFE07B00), fontSize = 14.sp, fontWeight = FontWeight.Black)
    ProChineseText("${traps.size} 题", color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

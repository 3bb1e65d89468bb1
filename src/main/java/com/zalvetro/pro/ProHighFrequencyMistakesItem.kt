/*
 * Renders one row of a ranked list of often-missed questions: a numbered circular badge, an
 * optional thumbnail, the question text with an optional translation and a stats line, and a
 * trailing arrow. It holds no state and draws only from its parameters.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * index is zero-based and the badge shows index+1, so indexes 0 to 2 (ranks 1–3) get the orange
 * badge, while index 3 shows "4" in blue.
 */
@Composable
internal fun ProHighFrequencyMistakesItem(
    index: Int,
    question: ProMistakeQuestion,
    stat: ProGlobalWrongStat
) {
  Row(
    modifier = Modifier.fillMaxWidth().padding(12.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    // The top three ranks get a highlighted badge.
    ProChineseText(text = (index+1).toString(),
        modifier = Modifier.background(if (index < 3)
        Color(0xFFFF8D31) else primaryBlue, CircleShape).padding(8.dp), color = Color.White,
        fontWeight = FontWeight.Black)
    // Copied to a local so the null check below narrows its type for the call.
    val imagePath = question.imagePath
    if (imagePath != null) {
      ProOfficialQuestionImage(imagePath,
          "题目图", Modifier.size(44.dp).padding(start = 8.dp))
    }
    // weight(1F) gives the text column the width left over, which keeps the arrow at the row's
    // end.
    Column(modifier = Modifier.padding(horizontal = 10.dp).weight(1F),
        verticalArrangement = Arrangement.spacedBy(3.dp)) {
      ProChineseText(text = question.italianText,
          fontWeight = FontWeight.Bold, maxLines = 2, fontSize = 13.sp, color =
          profileText)
      // Empty or whitespace-only translations are skipped, so no blank line is drawn.
      if (!question.chineseTranslation.isBlank()) {
        ProChineseText(text =
            question.chineseTranslation, fontWeight =
            FontWeight.SemiBold, maxLines = 1, fontSize = 11.5.sp, color =
            profileSecondary)
      }
      // wrongRate is scaled and truncated, so 0.376 shows 37%, not 38%.
      ProChineseText(text = "${stat.uniqueUsers} 人 · ${stat.totalAttempts} 次作答 · 错误率 ${(stat.wrongRate*100).toInt()}%",
          fontWeight = FontWeight.Bold, fontSize = 11.sp, color = primaryBlue)
    }
    // A null contentDescription marks the arrow as decorative for accessibility.
    ProChineseIcon(imageVector = Icons.AutoMirrored.Rounded.ArrowForward, contentDescription =
        null, modifier = Modifier.size(16.dp),
        tint = profileSecondary)
  }
}

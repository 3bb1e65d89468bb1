/*
 * Shows the keyword study heading: a title, a subtitle that embeds the number of words in the
 * list, and a progress line that counts mastered words.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ProKeywordStudyHeader(
    words: List<Pair<ProVocabularyFlashItem, List<ProKeywordQuestionOrder.Entry>>>,
    mastered: Set<String>
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        ProChineseText("先看懂词，再看懂题", color = profileText, fontSize = 30.sp, fontWeight = FontWeight.Black)
        ProChineseText(
            "真实考试没有中文。每天先学 ${words.size} 个词，再刷题会轻松很多。",
            color = profileSecondary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
        // Counts words whose item id is in mastered, so 3 of 20 shows "3 / 20". Ids in mastered
        // that are not in words are ignored.
        ProChineseText(
            "已掌握 ${words.count { it.first.id in mastered }} / ${words.size}",
            color = primaryBlue,
            fontSize = 13.sp,
            fontWeight = FontWeight.Black
        )
    }
}

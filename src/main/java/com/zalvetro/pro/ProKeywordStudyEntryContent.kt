/*
 * Renders one keyword study card with an icon, the Italian term and its Chinese gloss, a round
 * mastered toggle, a hint line and, when related questions exist, a count banner plus a button
 * that starts practice on them. The caller owns all state: it passes the isMastered flag, the
 * SharedPreferences and the mutable mastered set, and handles practice through onOpenQuestions.
 * The toggle hands preferences, keyword and masteredState to toggleKeywordMastered. The button
 * colours and label read only the isMastered argument.
 */
package com.zalvetro.pro

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The card never reads masteredState itself, so after a toggle its colours change only when the
 * caller recomposes it with an updated isMastered value.
 */
@Composable
internal fun ProKeywordStudyEntryContent(
    keyword: ProVocabularyFlashItem,
    related: List<ProKeywordQuestionOrder.Entry>,
    onOpenQuestions: (ProKeywordPracticeRequest) -> Unit,
    isMastered: Boolean,
    preferences: SharedPreferences,
    masteredState: MutableState<Set<String>>
) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ProChineseIcon(
                imageVector = Icons.Rounded.Translate,
                contentDescription = null,
                modifier = Modifier
                    .size(38.dp)
                    .background(softBlue, CircleShape)
                    .padding(8.dp),
                tint = primaryBlue
            )
            // weight(1f) gives the text column all row width left over after the icon and the
            // toggle, so the button stays at the trailing edge.
            Column(modifier = Modifier
                .padding(horizontal = 10.dp)
                .weight(1f)) {
                ProChineseText(
                    keyword.italian,
                    color = profileText,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Black
                )
                ProChineseText(
                    keyword.chinese,
                    color = primaryBlue,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // The click lambda is remembered with preferences, keyword and masteredState as keys,
            // so a new lambda is built only when one of them changes. Dropping keyword from the
            // keys would let a reused card toggle the previous word.
            Button(
                onClick = remember(preferences, keyword, masteredState) {
                    { toggleKeywordMastered(preferences, keyword, masteredState) }
                },
                shape = CircleShape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isMastered) primaryBlue else appBackground,
                    contentColor = if (isMastered) Color.White else profileText
                ),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 7.dp)
            ) { ProChineseText(if (isMastered) "已掌握" else "记住", fontSize = 11.sp, fontWeight = FontWeight.Black) }
        }
        // ifBlank falls back to examUsage when memoryHint is empty or only whitespace.
        ProChineseText(
            keyword.memoryHint.ifBlank { keyword.examUsage },
            color = profileSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        // With an empty related list neither the banner nor the practice button is emitted, so no
        // request with zero questions can be sent. Three related entries show the count as (3).
        if (related.isNotEmpty()) {
            ProChineseText(
                "练包含这个词的题（${related.size}）",
                modifier = Modifier
                    .fillMaxWidth()
                    .background(softBlue, RoundedCornerShape(12.dp))
                    .padding(10.dp),
                color = primaryBlue,
                fontSize = 13.sp,
                fontWeight = FontWeight.Black
            )
            Button(
                onClick = remember(onOpenQuestions, keyword, related) {
                    {
                        // The request is built only when the button is clicked, not during
                        // composition. Its question IDs come from ProKeywordQuestionOrder.disperse
                        // applied to related, and its term is the keyword's Italian form.
                        onOpenQuestions(
                            ProKeywordPracticeRequest(
                                term = keyword.italian,
                                questionIDs = ProKeywordQuestionOrder.disperse(related)
                            )
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
                content = keywordStartPracticeLabel
            )
        }
    }
}

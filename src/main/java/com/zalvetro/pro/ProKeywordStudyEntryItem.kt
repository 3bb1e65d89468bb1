/*
 * Renders one lazy-list row for a word and its question entries as a rounded card, and hands the
 * mastery state, callback and preferences to ProKeywordStudyEntryContent.
 */
package com.zalvetro.pro

import android.content.SharedPreferences
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ProKeywordStudyEntryItem(
    item: Pair<ProVocabularyFlashItem, List<ProKeywordQuestionOrder.Entry>>,
    mastered: MutableState<Set<String>>,
    onOpenQuestions: (ProKeywordPracticeRequest) -> Unit,
    preferences: SharedPreferences
) {
    // The word's id is the key checked against the mastered set.
    val word = item.first
    val questions = item.second
    // Mastered words get a tinted blue border.
    val isMastered = mastered.value.contains(word.id)
    // isMastered reads mastered.value during composition, so assigning a new set to the state
    // recomposes the card and updates its border.
    Surface(
        shape = RoundedCornerShape(24.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, if (isMastered) primaryBlue.copy(alpha = 0.35f) else cardBorder),
        content = { ProKeywordStudyEntryContent(word, questions, onOpenQuestions, isMastered, preferences, mastered) }
    )
}

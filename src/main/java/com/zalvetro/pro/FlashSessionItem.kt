/*
 * Renders one flash-card question inside a bordered, rounded surface: the mode label, the prompt
 * with its speak action, and then the answer choices. The card's mode picks the layout of the
 * choices: ITALIAN_TO_IMAGE shows an image grid, and every other mode shows a left-aligned column
 * of text options. Both paths record the choice through repository.answer before calling
 * onChanged, so the caller reacts only after the repository has the answer.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun FlashSessionItem(
    card: ProVocabularyFlashCard,
    item: ProVocabularyFlashItem,
    onSpeak: (String) -> Unit,
    speechReady: Boolean,
    repository: ProVocabularyFlashRepository,
    feedback: ProVocabularyFlashFeedback?,
    onChanged: () -> Unit,
) {
    Surface(
        shape = RoundedCornerShape(24.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ProChineseText(
                text = card.mode.label(),
                color = primaryBlue,
                fontSize = 13.sp,
                fontWeight = FontWeight.Black,
            )
            // onSpeak and speechReady pass through unchanged; this composable never calls them
            // itself.
            FlashPrompt(
                card = card,
                item = item,
                onSpeak = onSpeak,
                ready = speechReady,
            )
            // Only ITALIAN_TO_IMAGE uses the grid, which receives the repository to resolve
            // options itself and answers with the id it reports.
            if (card.mode == ProVocabularyQuestionMode.ITALIAN_TO_IMAGE) {
                ImageOptionGrid(
                    card = card,
                    repository = repository,
                    feedback = feedback,
                    onAnswer = {
                        repository.answer(it)
                        onChanged()
                    },
                )
            } else {
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Options render in card.optionIds order, and every option receives the same
                    // feedback value.
                    card.optionIds.forEach { optionId ->
                        // Options whose item is unknown to the repository are skipped.
                        val option = repository.itemById[optionId] ?: return@forEach
                        // The click sends optionId as listed on the card, not a field read from
                        // the looked-up option.
                        FlashTextOption(
                            card = card,
                            item = option,
                            feedback = feedback,
                            onClick = {
                                repository.answer(optionId)
                                onChanged()
                            },
                        )
                    }
                }
            }
        }
    }
}

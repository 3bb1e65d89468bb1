/*
 * Renders the body of one quiz question card: a clickable header row, plus a detail section that
 * shows only while the shared expandedId state holds this question's id. The header holds a number
 * badge, a coloured VERO/FALSO verdict, the Italian text and, if present, the Chinese text. The
 * detail section holds an optional height-capped image, the explanation or a fallback note, and a
 * full-width button. Tapping the header row or the trailing icon button goes through handlers
 * built from expandedId and question, and the bottom button goes through one built from open and
 * question.
 */
package com.zalvetro.pro

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * expandedId belongs to the caller and may be shared by many cards, so changing it from one card
 * can collapse or expand others that read the same state.
 */
internal class QuestionCardContent(
    private val expandedId: MutableState<String?>,
    private val question: ProQuestion,
    private val open: (String) -> Unit
) {
    @Composable
    fun ColumnScope.Content() {

                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(
                                    onClick = remember(expandedId, question) { ToggleExpanded(question, expandedId) }
                                ),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) gives the text column all the row width left after the
                            // icon button, so long text wraps instead of pushing the icon off the
                            // card.
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Surface(
                                        shape = RoundedCornerShape(6.dp),
                                        color = softBlue
                                    ) {
                                        QuestionNumberContent(question)
                                    }
                                    Spacer(Modifier.width(8.dp))
                                    // The boolean answer picks both label and colour, so a true
                                    // answer shows "VERO" in successGreen and a false one shows
                                    // "FALSO" in errorRed.
                                    ProChineseText(
                                        text = if (question.answer) "VERO" else "FALSO",
                                        color = if (question.answer) successGreen else errorRed,
                                        fontWeight = FontWeight.Bold,
                                        style = MaterialTheme.typography.labelSmall
                                    )
                                }
                                ProChineseText(question.italian, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
                                // isNullOrBlank skips null, empty and whitespace-only
                                // translations, so no empty grey line is drawn.
                                if (!question.chinese.isNullOrBlank()) {
                                    ProChineseText(
                                        text = question.chinese,
                                        color = Color.Gray,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            }
                            IconButton(
                                onClick = remember(expandedId, question) { IconToggle(question, expandedId) }
                            ) {
                                IndicatorIcon(question, expandedId)
                            }
                        }

                        // Reading expandedId.value during composition subscribes this card to the
                        // state, so any change recomposes it; when the state holds another id, the
                        // divider, image, explanation and button are all left out.
                        if (expandedId.value == question.id) {
                            HorizontalDivider(color = cardBorder)
                            if (question.imagePath != null) {
                                // The image fills the card width but is capped in height, so tall
                                // images cannot push the explanation far down.
                                ProOfficialQuestionImage(
                                    imagePath = question.imagePath,
                                    contentDescription = "官方题目图片",
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .heightIn(
                                            max = 240.dp // 最大高度 240.dp
                                        )
                                )
                            }
                            if (question.explanation != null) {
                                ProExplanationContent(question.explanation)
                            } else {
                                // Shown when explanation is null, so the expanded section never
                                // ends up with only a divider and a button.
                                ProChineseText(
                                    text = "本题暂未提供详细解析。",
                                    color = Color.Gray,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                            Button(
                                onClick = remember(open, question) { OpenQuestion(open, question) },
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(12.dp)
                            ) {
                                ExplanationButtonLabel()
                            }
                        }
                    }
    }

}

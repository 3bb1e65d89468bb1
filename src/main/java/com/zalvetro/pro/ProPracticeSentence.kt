/*
 * Shows a sentence as a wrapping row of tappable word chips and, under it, a detail panel for
 * whichever word is selected. Selection is not stored here: the caller passes `selectedID` and
 * updates it through `onSelect`. A word counts as selected when its `startUTF16` equals
 * `selectedID`, and the chip highlight and the panel both use that same test. Whenever the
 * selection changes, an effect waits one frame and then asks the panel to scroll into view. The
 * panel's save and speak buttons pass their actions back through `isSaved`, `onSave`, `onSpeak`
 * and `speechReady`.
 */
package com.zalvetro.pro

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material.icons.rounded.TouchApp
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Renders the sentence as selectable word chips and, for the selected word,
 * a gloss panel with save and speak actions.
 */
@Composable
fun ProPracticeHintSentence(
    words: List<ProPracticeWord>,
    selectedID: Int?,
    onSelect: (ProPracticeWord) -> Unit,
    isSaved: (ProPracticeWord) -> Boolean,
    onSave: (ProPracticeWord) -> Unit,
    onSpeak: (String) -> Unit,
    speechReady: Boolean,
    modifier: Modifier = Modifier
) {
    // `firstOrNull` returns the first word whose start offset matches, so if two words share an
    // offset only the earlier one drives the panel. A null `selectedID`, or one that matches no
    // word, leaves this null, so the panel stays hidden and no chip is highlighted.
    val selectedWord = words.firstOrNull { it.startUTF16 == selectedID }
    // `remember` keeps one requester across recompositions, so the panel's modifier and the effect
    // below always refer to the same instance.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }

    // Keying on `selectedID` restarts the effect on every selection change, which cancels any
    // scroll still pending for the previous word; clearing the selection skips scrolling.
    LaunchedEffect(selectedID) {
        if (selectedID == null) return@LaunchedEffect
        // Wait one frame so the gloss panel is laid out before scrolling to it.
        withFrameNanos { }
        // `bringIntoView` suspends while the scrollable parents move the panel's bounds on screen.
        bringIntoViewRequester.bringIntoView()
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Header row with an icon and a fixed caption above the chips.
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            ProChineseIcon(
                imageVector = Icons.Rounded.TouchApp,
                contentDescription = null,
                modifier = Modifier.size(17.dp),
                tint = textBlue
            )
            ProChineseText(
                text = "逐词提示",
                modifier = Modifier.padding(start = 6.dp),
                color = textBlue,
                fontSize = 13.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Black
            )
        }

        // The chips wrap onto as many lines as the width needs, with 3 dp between chips and 7 dp
        // between lines.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            words.forEach { word ->
                val selected = word.startUTF16 == selectedID
                // Styling goes in the order selected, then key term, then plain. For example, a
                // selected key term gets a `primaryBlue` fill, white text and no border, because
                // the border only applies while the chip is not selected.
                Surface(
                    modifier = Modifier
                        .clickable { onSelect(word) }
                        .semantics {
                            // Accessibility services get the selection state and the raw
                            // `word.word`, not `displayText`, as the chip's description.
                            this.selected = selected
                            contentDescription = word.word
                        },
                    shape = RoundedCornerShape(6.dp),
                    color = when {
                        selected -> primaryBlue
                        word.isKeyTerm -> softBlue
                        else -> Color.Transparent
                    },
                    border = if (!selected && word.isKeyTerm) {
                        BorderStroke(1.dp, textBlue.copy(alpha = 0.35f))
                    } else {
                        null
                    }
                ) {
                    ProChineseText(
                        text = word.displayText,
                        modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
                        color = when {
                            selected -> Color.White
                            word.isKeyTerm -> textBlue
                            else -> MaterialTheme.colorScheme.onSurface
                        },
                        fontSize = 24.sp,
                        fontWeight = if (word.isKeyTerm || selected) {
                            androidx.compose.ui.text.font.FontWeight.Black
                        } else {
                            androidx.compose.ui.text.font.FontWeight.Bold
                        },
                        textDecoration = if (word.isKeyTerm) {
                            TextDecoration.None
                        } else {
                            TextDecoration.Underline
                        }
                    )
                }
            }
        }

        // The panel fades in over 150 ms and out over 100 ms, based only on whether a word
        // matched.
        AnimatedVisibility(
            visible = selectedWord != null,
            enter = fadeIn(animationSpec = tween(150)),
            exit = fadeOut(animationSpec = tween(100))
        ) {
            // The `visible` flag does not smart-cast `selectedWord`, so this check narrows it to
            // non-null for every access below.
            if (selectedWord != null) {
                Surface(
                    modifier = Modifier.bringIntoViewRequester(bringIntoViewRequester),
                    shape = RoundedCornerShape(8.dp),
                    color = softBlue.copy(alpha = 0.72f),
                    border = BorderStroke(1.dp, textBlue.copy(alpha = 0.18f))
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(7.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The heading reads "word = meaning", with fixed placeholder text when
                            // `meaning` is null. `weight(1f)` gives the text all remaining width,
                            // which keeps both buttons at the row's end.
                            ProChineseText(
                                text = "${selectedWord.word} = ${selectedWord.meaning ?: "释义尚未提供"}",
                                modifier = Modifier.weight(1f),
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = 17.sp,
                                fontWeight = androidx.compose.ui.text.font.FontWeight.Black
                            )

                            // `onSave` is called whether or not the word is already saved, so the
                            // caller decides whether to add or remove it. `isSaved` is evaluated
                            // separately for the icon, the description and the tint, so it should
                            // give the same answer for each.
                            IconButton(
                                onClick = { onSave(selectedWord) },
                                modifier = Modifier.size(36.dp)
                            ) {
                                ProChineseIcon(
                                    imageVector = if (isSaved(selectedWord)) {
                                        Icons.Rounded.Star
                                    } else {
                                        Icons.Rounded.StarBorder
                                    },
                                    contentDescription = if (isSaved(selectedWord)) {
                                        "取消收藏单词"
                                    } else {
                                        "收藏单词"
                                    },
                                    modifier = Modifier.size(21.dp),
                                    tint = if (isSaved(selectedWord)) {
                                        Color(0xFFE0A600)
                                    } else {
                                        MaterialTheme.colorScheme.onSurfaceVariant
                                    }
                                )
                            }

                            // The button is disabled until `speechReady` is true, and it speaks
                            // `word.word`, not the chip's `displayText`.
                            IconButton(
                                onClick = { onSpeak(selectedWord.word) },
                                modifier = Modifier.size(36.dp),
                                enabled = speechReady
                            ) {
                                ProChineseIcon(
                                    imageVector = Icons.AutoMirrored.Rounded.VolumeUp,
                                    contentDescription = "播放 ${selectedWord.word}",
                                    modifier = Modifier.size(19.dp),
                                    tint = if (speechReady) {
                                        textBlue
                                    } else {
                                        MaterialTheme.colorScheme.onSurfaceVariant
                                    }
                                )
                            }
                        }

                        // The phrase section appears only when both the context phrase and its
                        // meaning are present. When context is missing but `meaning` is null, a
                        // hint is shown instead. When context is missing and a meaning exists,
                        // nothing is added below the heading.
                        if (selectedWord.contextPhrase != null &&
                            selectedWord.contextMeaning != null
                        ) {
                            ProChineseText(
                                text = "本题短语",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 11.sp,
                                fontWeight = androidx.compose.ui.text.font.FontWeight.Black
                            )
                            ProChineseText(
                                text = "${selectedWord.contextPhrase} = ${selectedWord.contextMeaning}",
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = 14.sp,
                                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                            )
                        } else if (selectedWord.meaning == null) {
                            // Points the user to the whole-sentence translation, because neither a
                            // word meaning nor a phrase is available for this word.
                            ProChineseText(
                                text = "该词释义尚未提供。可切换到“中文”查看整句翻译。",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 13.sp,
                                fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
                                lineHeight = 19.sp
                            )
                        }
                    }
                }
            }
        }
    }
}

/*
 * Lazy-list header for the hint being trained: a 1-based progress line over the deck, then the
 * hint's Italian text beside a star button that toggles it in the saved set. The click first
 * rewrites the shared savedWords state, then persists the new membership through setProSavedWord.
 * The icon and its description both read that same set, so they follow the toggle on
 * recomposition.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

internal class WordTrainingWordHeader(
    private val position: MutableIntState,
    private val deck: MutableState<List<LanguageHint>>,
    private val current: LanguageHint,
    private val savedWords: MutableState<Set<String>>,
    private val context: Context,
    private val track: ProTrack
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // position is zero-based, hence the + 1: index 0 in a 10-word deck shows 1 / 10.
        ProChineseText(text = "\u7B2C ${position.intValue + 1} / ${deck.value.size} \u4E2A\u8BCD")
        Row(verticalAlignment = Alignment.CenterVertically) {
            ProChineseText(
                text = current.italian,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineLarge
            )
            IconButton(onClick = remember(savedWords, current, context, track) { {
                // Words are keyed by current.italian: the word is removed if present and added
                // otherwise, building a new Set so the state write is observed.
                savedWords.value = if (current.italian in savedWords.value) savedWords.value - current.italian else savedWords.value + current.italian
                // This runs after the assignment above, so the membership check passes the new
                // saved flag, along with the Chinese meaning.
                setProSavedWord(context, track, current.italian, current.italian in savedWords.value, meaning = current.chinese)
            } }) {
                ProChineseIcon(
                    imageVector = if (current.italian in savedWords.value) Icons.Rounded.Star else Icons.Rounded.StarBorder,
                    contentDescription = if (current.italian in savedWords.value) "\u53D6\u6D88\u6536\u85CF\u5355\u8BCD" else "\u6536\u85CF\u5355\u8BCD",
                    tint = primaryBlue
                )
            }
        }
    }
}

/*
 * Renders one saved word as a card: the word and its meaning beside a remove button, an optional
 * note, then a row with the category, a read-aloud button and a source button. Each click handler
 * comes from ProSavedWordRemoveAction, ProSavedWordSpeakAction or ProSavedWordOpenAction, wrapped
 * in remember so it is rebuilt only when its listed keys change. The shared state holders passed
 * in are handed to those actions and are not read directly here.
 */
package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.ProSavedWordsCardContent(
    term: ProSavedWord,
    context: Context,
    track: ProTrack,
    saved: MutableState<Set<String>>,
    recentlyRemoved: MutableState<String?>,
    visible: List<ProQuestion>,
    open: (String) -> Unit,
    engine: MutableState<TextToSpeech?>,
    ready: MutableState<Boolean>,
    archivedSource: MutableState<ProSavedWordSource?>
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the text column all the width the icon button leaves, so long
            // meanings wrap instead of pushing the button off the row.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                ProChineseText(term.word, color = primaryBlue, fontSize = 20.sp, fontWeight = FontWeight.Black)
                // isBlank also treats a whitespace-only meaning as missing, so the fixed
                // placeholder is shown instead.
                ProChineseText(
                    if (term.meaning.isBlank()) "释义尚未提供" else term.meaning,
                    color = profileText,
                    fontWeight = FontWeight.Bold
                )
            }
            IconButton(
                onClick = remember(context, track, term, saved) {
                    ProSavedWordRemoveAction(context, track, term, saved, recentlyRemoved)
                }
            ) {
                Icon(
                    painterResource(R.drawable.ic_launcher_foreground),
                    "删除",
                    tint = primaryBlue
                )
            }
        }
        // A blank note adds no element, so the column's 9.dp spacing does not leave an empty gap.
        if (term.note.isNotBlank()) ProChineseText(term.note, color = profileSecondary, fontSize = 13.sp)
        Row(verticalAlignment = Alignment.CenterVertically) {
            ProChineseText(
                term.category,
                modifier = Modifier.weight(1f),
                color = profileSecondary,
                fontSize = 12.sp
            )
            TextButton(
                onClick = remember(context, term) { ProSavedWordSpeakAction(context, term, engine, ready) }
            ) { Text("朗读") }
            // Null either when the word has no source or when none of the visible questions
            // matches it.
            val targetQuestion = term.source?.let { source -> visible.firstOrNull { source.matches(it) } }
            // Words saved without a source fall back to the first visible question that mentions them.
            val fallbackQuestion = if (term.source == null) {
                visible.firstOrNull { containsLanguageTerm(it.italian, term.word) }
            } else {
                null
            }
            // A word with a source still gets the button when targetQuestion is null because its
            // question is filtered out. A sourceless word gets it only when a visible question
            // contains it.
            if (term.source != null || fallbackQuestion != null) {
                TextButton(
                    onClick = remember(targetQuestion, open, term.source, fallbackQuestion) {
                        ProSavedWordOpenAction(targetQuestion, open, term.source, fallbackQuestion, archivedSource)
                    }
                ) { ProSavedWordSourceLabel(term.source) }
            }
        }
    }
}

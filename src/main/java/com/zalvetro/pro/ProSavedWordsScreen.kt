/*
 * Shows the goal's saved words, but an archived question or a training word takes the whole page
 * while one is active, in that order of precedence. Saved keys are read once into a state that the
 * rows share and change. Each key gets its stored record, or one built from the glossary when none
 * is stored, and the list is sorted newest first. A TextToSpeech engine lives as long as the
 * screen, and its readiness decides whether listening works. Word-training rounds keep their deck
 * and position in a ProWordTrainingState, and a round shows for as long as its position points at
 * a deck word.
 */
package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/**
 * Saved words ("收藏单词") of the goal, newest first: filter by category, listen, remove, and reopen
 * the question each was saved from (or, once that question changed, its archived copy); above them,
 * the word training (ProWordTraining).
 */
@Composable
internal fun ProSavedWordsScreen(
    track: ProTrack,
    questions: List<ProQuestion>,
    onBack: () -> Unit,
    onOpenQuestion: (String) -> Unit,
    onOpenCapQuestion: (ProCapQuestion) -> Unit,
) {
    val context = LocalContext.current
    // Preferences are read only when context or track changes; rows that remove or restore a word
    // update this state, so the list redraws without reading again.
    val saved = remember(context, track) { mutableStateOf(proSavedWordIDs(context, track)) }
    val recentlyRemoved = remember(track) { mutableStateOf<String?>(null) }
    val archivedSource = remember(track) { mutableStateOf<ProSavedWordSource?>(null) }
    val category = remember(track) { mutableStateOf<String?>(null) }
    val engine = remember(context) { mutableStateOf<TextToSpeech?>(null) }
    val ready = remember(context) { mutableStateOf(false) }
    DisposableEffect(context) {
        // The init callback sets ready only when init succeeded and isLanguageAvailable for
        // Italian returns LANG_AVAILABLE or a higher code; any other result leaves it false.
        val tts = TextToSpeech(context) { status ->
            ready.value = status == TextToSpeech.SUCCESS &&
                engine.value?.isLanguageAvailable(Locale.ITALIAN)?.let { it >= TextToSpeech.LANG_AVAILABLE } == true
        }
        engine.value = tts
        // Speech is stopped and the engine shut down when the context changes or the screen leaves
        // composition.
        onDispose {
            tts.stop()
            tts.shutdown()
        }
    }
    // The training is rebuilt whenever the questions list changes, while the round below is kept
    // per track.
    val training = remember(context, track, questions) { ProWordTraining(context, track, questions) }
    val round = remember(track) { ProWordTrainingState() }
    // Null both before any round and once the position passes the deck's end, e.g. a deck of 10 at
    // position 10.
    val word = round.deck.value.getOrNull(round.position.intValue)
    // Back leaves the archived question or the round's word first, then the page.
    BackHandler {
        // Moving the position to the deck size makes word null, which ends the round and brings
        // back the list.
        if (archivedSource.value != null) archivedSource.value = null
        else if (word != null) round.position.intValue = round.deck.value.size
        else onBack()
    }
    // The return stops the rest of the page from composing while the archived question is open.
    archivedSource.value?.let { source ->
        Box(Modifier.fillMaxSize().background(appBackground).statusBarsPadding()) { ProSavedWordsContent(source, archivedSource) }
        return
    }
    if (word != null) {
        LazyColumn(Modifier.fillMaxSize().background(appBackground).statusBarsPadding(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            training.items(this, round, word, saved, engine, ready, onOpenCapQuestion)
        }
        return
    }
    // The same preferences file that setProSavedWord writes records and save times to.
    val preferences = remember(context) { context.getSharedPreferences("pro_word_training", Context.MODE_PRIVATE) }
    // Words saved before records were kept get a record built from the key and the glossary.
    val terms = saved.value.map { key ->
        ProSavedWord.decode(preferences.getString("saved_metadata.${track.name}.$key", null)) ?: ProSavedWord(
            key, key, languageGlossary.firstOrNull { it.italian.lowercase() == key }?.chinese.orEmpty(),
            "", track.label, preferences.getLong("saved_at.${track.name}.$key", 0), null
        )
    }.sortedByDescending { it.savedAt }
    // Categories come from all terms and not from the filtered ones, so the chips stay in place
    // while one is chosen; blanks are dropped and the order is that of the newest-first list.
    val categories = terms.map { it.category }.filter { it.isNotBlank() }.distinct()
    // A null category shows every term.
    val shown = terms.filter { category.value == null || it.category == category.value }
    // Questions belonging to any track of learningTracks(track), passed to the rows.
    val visible = questions.filter { question -> question.tracks.any { it in learningTracks(track) } }
    LazyColumn(
        Modifier.fillMaxSize().background(appBackground).statusBarsPadding(),
        contentPadding = PaddingValues(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = profileText) }
                ProChineseText("收藏单词（${terms.size}）", color = profileText, fontSize = 20.sp, fontWeight = FontWeight.Black)
            }
        }
        // A round of word training: ten of the goal's due words at random, or of the saved ones.
        val begin: (Boolean) -> Unit = { random ->
            training.begin(round, if (random) training.words else terms.map { LanguageHint(it.word, it.meaning.ifBlank { training.meaning(it.word).orEmpty() }) }.filter { it.chinese.isNotBlank() })
        }
        item {
            Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The status counts only the goal's words that training.due accepts.
                WordTrainingRoundStatus(training.words.filter(training::due), round.started)(this@item)
                WordTrainingRandomRoundButton(begin)(this@item)
                WordTrainingSavedRoundButton(begin)(this@item)
            }
        }
        if (categories.isNotEmpty()) item { ProSavedWordsCategoryItem(categories, category) }
        // With nothing to show, the whole terms list is passed on instead.
        if (shown.isEmpty()) item { ProSavedWordsTermsItem(terms) }
        // Rows are keyed by word key, which is unique because the keys come from a set, so a row
        // keeps its identity when others are removed or filtered out.
        items(shown.size, key = { shown[it].key }) { index ->
            with(ProSavedWordsItemContent(shown, context, track, saved, recentlyRemoved, visible, onOpenQuestion, engine, ready, archivedSource)) {
                invoke(index)
            }
        }
    }
}

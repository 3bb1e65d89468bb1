package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun ProVocabularyFlashEntry(
    track: ProTrack,
    questions: List<ProQuestion>,
    progress: ProPracticeProgress,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val account = LocalProAccount.current
    // Inactive accounts get the membership screen and no content is loaded.
    if (!account.active) {
        ProDirectMembership(onBack = onBack)
        return
    }
    // Keying on context and track clears all load state when the track changes, so the previous
    // track's deck is never shown.
    var flashSet by remember(context, track) { mutableStateOf<ProVocabularyFlashRepository?>(null) }
    var capSources by remember(context, track) { mutableStateOf<List<ProVocabularyContent.Source>>(emptyList()) }
    var loadFailed by remember(context, track) { mutableStateOf(false) }
    var retry by remember(context, track) { mutableIntStateOf(0) }

    LaunchedEffect(context, track, retry) {
        // Cleared first so a retry shows the spinner instead of the error button.
        loadFailed = false
        runCatching {
            withContext(Dispatchers.IO) {
                val sources = if (track == ProTrack.CAP_KB) {
                    context.assets.open("cap-kb.v1.json")
                        .bufferedReader(Charsets.UTF_8)
                        .use { it.readText() }
                        .let { ProCapCatalog.decode(it) }
                        .questions
                        .map { ProVocabularyContent.Source(it.id, it.italian) }
                } else {
                    questions
                        .filter { learningTracks(track).any { lane -> lane in it.tracks } }
                        .map { ProVocabularyContent.Source(it.id, it.italian, it.chinese, it.explanation?.mnemonic) }
                }
                val items = ProVocabularyContent.items(context, sources, track)
                sources to ProVocabularyFlashRepository(context, items, track)
            }
        }.onSuccess { (sources, repository) ->
            capSources = sources
            flashSet = repository
        }.onFailure { loadFailed = true }
    }

    val repository = flashSet
    if (repository == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Bumping retry re-keys the LaunchedEffect, which runs the load again.
            if (loadFailed) TextButton(onClick = { retry += 1 }) { Text("加载失败，点击重试") }
            else CircularProgressIndicator(color = PrimaryBlue)
        }
        return
    }
    val wrongTerms = if (track == ProTrack.CAP_KB) {
        ProCapProgress(context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE).getString("cap_kb.v1", null)).wrong
    } else {
        progress.snapshot(track).wrongIds
    }
    // A question's id maps to its Italian text here, for both tracks, since capSources holds
    // whichever list was loaded.
    val sourceWrongIds = capSources
        .filter { it.id in wrongTerms }
        .map { it.italian }
    // A flash word is marked wrong when its Italian term appears inside the text of any question
    // answered wrongly.
    val wrongWordIds = repository.allItems
        .filter { item -> sourceWrongIds.any { source -> containsLanguageTerm(source, item.italian) } }
        .mapTo(mutableSetOf()) { it.italian }
    ProVocabularyFlashScreen(
        repository = repository,
        pro = true,
        wrongWordIds = wrongWordIds,
        onBack = onBack,
    )
}

@Composable
fun rememberProVocabularySpeech(): ProVocabularySpeech {
    val context = LocalContext.current
    val speech = remember(context) { ProVocabularySpeech(context) }
    DisposableEffect(speech) {
        // ready stays false until this callback runs, and becomes true only if the engine started
        // and Italian is at least LANG_AVAILABLE.
        speech.engine = TextToSpeech(context) { status ->
            speech.ready = status == TextToSpeech.SUCCESS &&
                speech.engine?.isLanguageAvailable(Locale.ITALIAN)?.let { it >= TextToSpeech.LANG_AVAILABLE } == true
        }
        // Speech is stopped before the engine is shut down, so nothing keeps playing after the
        // screen leaves.
        onDispose {
            speech.stop()
            speech.engine?.shutdown()
        }
    }
    return speech
}

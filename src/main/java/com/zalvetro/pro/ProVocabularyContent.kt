/*
 * Builds vocabulary flash cards from glossary meanings found in question sentences, and shows them
 * on a screen that marks words tied to wrongly answered questions. items merges the bundled domain
 * glossary with languageGlossary and attaches an image only when the goal manifest lists it and
 * the asset opens. ProVocabularyFlashEntry builds sources and the repository on the IO dispatcher,
 * then derives weak words on each recomposition. rememberProVocabularySpeech ties a TextToSpeech
 * engine to the composition.
 */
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
import java.security.MessageDigest
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Joins glossary meanings with catalogue sentences, then checks image existence. */
object ProVocabularyContent {
    /**
     * One sentence a word can be found in; chinese becomes the card's exam usage and hint its
     * memory hint, both optional.
     */
    data class Source(
        val id: String,
        val italian: String,
        val chinese: String? = null,
        val hint: String? = null,
    )

    /**
     * Yields at most one card per distinct normalized glossary word, in glossary order; all cards
     * share one contentVersion hash, so editing source ids, sentences or meanings gives every card
     * a new version.
     */
    fun items(
        context: Context,
        sources: List<Source>,
        goal: ProTrack,
    ): List<ProVocabularyFlashItem> {
        val language = languageGlossary.map {
            ProPracticeWordMeaning(it.italian, it.chinese, ProPracticeWords.kind(it.italian))
        }
        val domain = context.assets.open("pro-word-glossary.v1.json").bufferedReader().use {
            ProPracticeWords.domainGlossary(it.readText())
        }
        /**
         * distinctBy keeps the first entry per normalized word, so a domain meaning wins over a
         * language glossary meaning for the same word.
         */
        val meanings = (domain + language).distinctBy { ProVocabularyFlashRepository.normalize(it.word) }
        val material = sources.joinToString("\n") { "${it.id}|${it.italian}" } +
            meanings.joinToString("\n") { "${it.word}|${it.meaning}" }
        val hash = MessageDigest.getInstance("SHA-256").digest(material.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        val goalImages = ProGoalContent.images(
            ProContentLoader.loadLearningImages(context, "learning-images/manifest.v1.json"),
            goal,
        )
        return meanings.mapNotNull { meaning ->
            val key = ProVocabularyFlashRepository.normalize(meaning.word)
            // Matches case-insensitively only when the word is not flanked by a letter, digit or
            // underscore; "rimorchio" matches in "Il rimorchio frena" but not in "rimorchiotto".
            val pattern = Regex("(?<![\\p{L}\\p{N}_])${Regex.escape(meaning.word)}(?![\\p{L}\\p{N}_])", RegexOption.IGNORE_CASE)
            // Words found in no source sentence are dropped, as are blank meanings; the first
            // matching source supplies hint and usage.
            val source = sources.firstOrNull { pattern.containsMatchIn(it.italian) } ?: return@mapNotNull null
            if (meaning.meaning.isBlank()) return@mapNotNull null
            // The mapped path survives only if the goal images list it as a file or thumbnail and
            // the asset can actually be opened.
            val image = imagePath(key)
                ?.takeIf { path -> goalImages.any { it.file == path || it.thumbnailFile == path } }
                ?.takeIf { runCatching { context.assets.open(it).close() }.isSuccess }
            // Text and audio modes are always offered; both image modes only when an image passed
            // the checks.
            val flashModes = buildSet {
                add(ProVocabularyQuestionMode.CHINESE_TO_ITALIAN)
                add(ProVocabularyQuestionMode.ITALIAN_TO_CHINESE)
                add(ProVocabularyQuestionMode.AUDIO_TO_ITALIAN)
                if (image != null) {
                    add(ProVocabularyQuestionMode.IMAGE_TO_ITALIAN)
                    add(ProVocabularyQuestionMode.ITALIAN_TO_IMAGE)
                }
            }
            ProVocabularyFlashItem(
                id = key,
                italian = meaning.word,
                normalizedItalian = key,
                chinese = meaning.meaning,
                aliases = emptySet(),
                category = meaning.kind.name,
                memoryHint = source.hint.orEmpty(),
                examUsage = source.chinese ?: source.italian,
                modes = flashModes,
                distractorGroup = "pro_${meaning.kind.name}",
                imageAsset = image,
                contentVersion = hash,
            )
        }
    }

    /**
     * Keys are compared against normalized words, so unlisted words get no image.
     */
    private fun imagePath(key: String): String? = when (key) {
        "freno di servizio" -> "learning-images/visual_vehicle_brake_system_real.jpg"
        "cronotachigrafo", "tachigrafo" -> "learning-images/pro-thumbnails/diagram_tachograph_types.jpg"
        "rimorchio" -> "learning-images/visual_vehicle_trailer_real.jpg"
        "pneumatici" -> "learning-images/visual_vehicle_tire_real.jpg"
        else -> null
    }
}

@Composable
fun ProVocabularyFlashEntry(
    track: ProTrack,
    questions: List<ProQuestion>,
    progress: ProPracticeProgress,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val account = LocalProAccount.current
    // Inactive accounts see the membership screen and nothing is loaded.
    if (!account.active) {
        ProDirectMembership(onBack = onBack)
        return
    }
    // These states are keyed on context and track, so switching track resets them to loading.
    var flashSet by remember(context, track) { mutableStateOf<ProVocabularyFlashRepository?>(null) }
    var capSources by remember(context, track) { mutableStateOf<List<ProVocabularyContent.Source>>(emptyList()) }
    var loadFailed by remember(context, track) { mutableStateOf(false) }
    var retry by remember(context, track) { mutableIntStateOf(0) }

    // Reruns whenever retry increases; loadFailed is cleared first so the spinner replaces the
    // retry button.
    LaunchedEffect(context, track, retry) {
        loadFailed = false
        runCatching {
            withContext(Dispatchers.IO) {
                // CAP_KB reads its own asset catalogue instead of the passed questions; other
                // tracks keep questions sharing any lane with learningTracks(track).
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
            if (loadFailed) TextButton(onClick = { retry += 1 }) { Text("加载失败，点击重试") }
            else CircularProgressIndicator(color = PrimaryBlue)
        }
        return
    }
    // CAP_KB wrong answers come from the stored cap_kb.v1 preference; other tracks use the
    // progress snapshot's wrongIds.
    val wrongTerms = if (track == ProTrack.CAP_KB) {
        ProCapProgress(context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE).getString("cap_kb.v1", null)).wrong
    } else {
        progress.snapshot(track).wrongIds
    }
    val sourceWrongIds = capSources
        .filter { it.id in wrongTerms }
        .map { it.italian }
    // A card is weak when containsLanguageTerm finds its Italian word in the sentence of any
    // wrongly answered source.
    val wrongWordIds = repository.allItems
        .filter { item -> sourceWrongIds.any { source -> containsLanguageTerm(source, item.italian) } }
        .mapTo(mutableSetOf()) { it.italian }
    ProVocabularyFlashScreen(
        repository = repository,
        smart = true,
        weakTerms = wrongWordIds,
        onBack = onBack,
    )
}

@Composable
fun rememberProVocabularySpeech(): ProVocabularySpeech {
    val context = LocalContext.current
    val speech = remember(context) { ProVocabularySpeech(context) }
    DisposableEffect(speech) {
        // ready is set only in the init callback, and only when initialization succeeded and
        // Italian is at least LANG_AVAILABLE.
        speech.engine = TextToSpeech(context) { status ->
            speech.ready = status == TextToSpeech.SUCCESS &&
                speech.engine?.isLanguageAvailable(Locale.ITALIAN)?.let { it >= TextToSpeech.LANG_AVAILABLE } == true
        }
        // Stops any speech, then releases the engine when the composition leaves or speech
        // changes.
        onDispose {
            speech.stop()
            speech.engine?.shutdown()
        }
    }
    return speech
}

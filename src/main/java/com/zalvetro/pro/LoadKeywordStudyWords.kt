/*
 * Builds the keyword study list for a track. It gathers question sources, from the bundled CAP
 * catalog asset for CAP_KB or else from the given questions filtered by learningTracks, and turns
 * them into vocabulary items. It keeps 20 items, priority words first, and pairs each with up to
 * 60 order entries for questions whose Italian text contains that word. runCatching turns any
 * exception from asset reading, decoding or lookups into a failed Result.
 */
package com.zalvetro.pro

import android.content.Context

internal fun loadKeywordStudyWords(
    track: ProTrack,
    context: Context,
    questions: List<ProQuestion>
): Result<List<Pair<ProVocabularyFlashItem, List<ProKeywordQuestionOrder.Entry>>>> = runCatching {
    val capQuestions = if (track == ProTrack.CAP_KB) {
        context.assets.open("cap-kb.v1.json").bufferedReader().use { it.readText() }
            .let { ProCapCatalog.decode(it).questions }
    } else {
        emptyList()
    }
    val tracks = learningTracks(track)
    val trackQuestions = questions.filter { question -> question.tracks.any { it in tracks } }
    val sources = if (track == ProTrack.CAP_KB) {
        capQuestions.map { ProVocabularyContent.Source(id = it.id, italian = it.italian) }
    } else {
        trackQuestions.map { question ->
            ProVocabularyContent.Source(
                id = question.id,
                italian = question.italian,
                chinese = question.chinese,
                hint = question.explanation?.mnemonic
            )
        }
    }
    // Category titles are only looked up for non-CAP tracks; CAP entries carry a null category.
    val categories = if (track == ProTrack.CAP_KB) emptyMap() else practiceCategoryTitles(context, track, trackQuestions.map { it.id }.toSet())
    val orders = if (track == ProTrack.CAP_KB) {
        capQuestions.associate { question ->
            question.id to ProKeywordQuestionOrder.Entry(
                id = question.id,
                category = null,
                image = null,
                topic = null,
                correct = question.correctOptionKey
            )
        }
    } else {
        // This map is built from the same list as sources, so every source id has an entry and
        // getValue below finds it. With duplicate ids, the last question wins.
        trackQuestions.associate { question ->
            question.id to ProKeywordQuestionOrder.Entry(
                id = question.id,
                category = categories[question.id],
                image = question.imagePath,
                topic = null,
                correct = question.answer.toString()
            )
        }
    }
    // The sort key is the index in this list, so "non" (2) comes before "sosta" (8). Unlisted
    // words all get key 20 and keep their original order because sortedBy is stable.
    val priorityWords = listOf(
        "deve", "può", "non", "vietato", "consentito", "sempre", "mai", "precedenza",
        "destra", "sinistra", "sosta", "fermata", "sorpasso", "carreggiata", "corsia",
        "incrocio", "pneumatici", "freni", "anabbaglianti", "segnale"
    )
    // Priority words come first in list order; all other words follow.
    ProVocabularyContent.items(context, sources, track)
        .sortedBy { item -> priorityWords.indexOf(item.italian).takeIf { it >= 0 } ?: priorityWords.size }
        .take(20)
        .map { item ->
            // Whole-word, case-insensitive match of the keyword in each question text.
            val pattern = Regex("(?<![\\p{L}\\p{N}_])${Regex.escape(item.italian)}(?![\\p{L}\\p{N}_])", RegexOption.IGNORE_CASE)
            // The lookarounds stop "non" from matching inside "nonna". Matches keep source order
            // and are capped at 60.
            val matches = sources.filter { pattern.containsMatchIn(it.italian) }
                .take(60)
                .map { source -> orders.getValue(source.id) }
            item to matches
        }
}

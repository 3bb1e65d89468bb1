/*
 * Builds the sentence repository for a track and returns any failure as a failed Result rather
 * than throwing it. The CAP_KB track reads its multiple-choice questions from a bundled JSON
 * asset. Every other track turns the given content questions into true/false items. Both paths
 * produce ProSentenceSource lists that go into a single repository.
 */
package com.zalvetro.pro

import android.content.Context

internal suspend fun loadProSentenceRepository(
    track: ProTrack,
    context: Context,
    contentQuestions: List<ProQuestion>,
): Result<ProSentenceRepository> = runCatching {
    val questions = when (track) {
        ProTrack.CAP_KB -> {
            // Errors from opening, reading or decoding the asset are caught by runCatching.
            val raw = context.assets.open("cap-kb.v1.json")
                .bufferedReader()
                .use { it.readText() }
            ProCapCatalog.decode(raw).questions.map { question ->
                ProSentenceSource(
                    id = question.id,
                    italianText = question.italian,
                    signature = question.signature,
                    answers = question.options.map { option ->
                        ProSentenceAnswer(option.key, option.italian)
                    },
                    correctKey = question.correctOptionKey,
                    simpleExplanation = "",
                )
            }
        }
        else -> contentQuestions
            .filter { learningTracks(track).any(it.tracks::contains) }
            .map { question ->
                ProSentenceSource(
                    id = question.id,
                    italianText = question.italian,
                    signature = question.mistakeSignature(),
                    answers = listOf(
                        ProSentenceAnswer("VERO", "Vero"),
                        ProSentenceAnswer("FALSO", "Falso"),
                    ),
                    correctKey = if (question.answer) "VERO" else "FALSO",
                    simpleExplanation = question.explanation?.shortAnswer
                        ?: question.explanation?.rule.orEmpty(),
                )
            }
    }

    // goal stores the chosen track's name, and tracks stores the names of its learning tracks.
    ProSentenceRepository(
        context = context,
        goal = track.name,
        tracks = learningTracks(track).map(ProTrack::name).toSet(),
        sources = questions,
    )
}

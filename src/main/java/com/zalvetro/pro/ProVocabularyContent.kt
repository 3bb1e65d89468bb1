package com.zalvetro.pro

import android.content.Context
import java.security.MessageDigest

/** Joins glossary meanings with catalogue sentences, then checks image existence. */
object ProVocabularyContent {
    data class Source(
        val id: String,
        val italian: String,
        val chinese: String? = null,
        val hint: String? = null,
    )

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
         * Domain entries come first, so distinctBy keeps a domain meaning over a language one with
         * the same normalized word.
         */
        val meanings = (domain + language).distinctBy { ProVocabularyFlashRepository.normalize(it.word) }
        /**
         * The hash covers every source id and sentence plus every word and meaning, so any edit
         * changes it on every item.
         */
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
            // Letter, digit and underscore lookarounds reject partial-word matches, so the word
            // must stand alone; matching ignores case.
            val pattern = Regex("(?<![\\p{L}\\p{N}_])${Regex.escape(meaning.word)}(?![\\p{L}\\p{N}_])", RegexOption.IGNORE_CASE)
            // Meanings found in no source sentence, or with a blank meaning, are dropped.
            val source = sources.firstOrNull { pattern.containsMatchIn(it.italian) } ?: return@mapNotNull null
            if (meaning.meaning.isBlank()) return@mapNotNull null
            // Kept only if mapped, listed for the goal as file or thumbnail, and openable from
            // assets.
            val image = imagePath(key)
                ?.takeIf { path -> goalImages.any { it.file == path || it.thumbnailFile == path } }
                ?.takeIf { runCatching { context.assets.open(it).close() }.isSuccess }
            val flashModes = buildSet {
                add(ProVocabularyQuestionMode.CHINESE_TO_ITALIAN)
                add(ProVocabularyQuestionMode.ITALIAN_TO_CHINESE)
                add(ProVocabularyQuestionMode.AUDIO_TO_ITALIAN)
                // Image modes are added only when an image passed all three checks.
                if (image != null) {
                    add(ProVocabularyQuestionMode.IMAGE_TO_ITALIAN)
                    add(ProVocabularyQuestionMode.ITALIAN_TO_IMAGE)
                }
            }
            ProVocabularyFlashItem(
                id = key,
                word = meaning.word,
                normalizedWord = key,
                chineseMeaning = meaning.meaning,
                categoryIds = emptySet(),
                partOfSpeech = meaning.kind.name,
                safetyNote = source.hint.orEmpty(),
                sampleZh = source.chinese ?: source.italian,
                questionModes = flashModes,
                quizCategoryId = "pro_${meaning.kind.name}",
                imageAsset = image,
                sourceReviewHash = hash,
            )
        }
    }

    private fun imagePath(key: String): String? = when (key) {
        "freno di servizio" -> "learning-images/visual_vehicle_brake_system_real.jpg"
        "cronotachigrafo", "tachigrafo" -> "learning-images/pro-thumbnails/diagram_tachograph_types.jpg"
        "rimorchio" -> "learning-images/visual_vehicle_trailer_real.jpg"
        "pneumatici" -> "learning-images/visual_vehicle_tire_real.jpg"
        else -> null
    }
}

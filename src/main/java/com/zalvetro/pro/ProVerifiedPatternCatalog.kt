/*
 * Builds verified study patterns from exam questions and checks practice requests against them.
 * boolean turns judgment statistics into phrases that map to one answer across many true/false
 * questions, and cap groups repeated CAP option texts that are always right or always wrong. Both
 * use normalize, the whole-word contains, category and glossaryHint, then order results with
 * sorted. validatedCAPQuestions rebuilds the CAP patterns from the catalog on every call, so a
 * pattern ID is only valid while the same catalog still produces it.
 */
package com.zalvetro.pro

import java.text.Normalizer

object ProVerifiedPatternCatalog {
    fun normalize(value: String): String {
        val withoutMarks = Normalizer.normalize(value.lowercase(), Normalizer.Form.NFD)
            .replace(marks, "")
        return withoutMarks
            .replace(separators, " ")
            .trim()
    }

    fun searchKey(value: String): String {
        val displaySearchKey = ProChineseDisplay.searchText(value)
        val withoutMarks = Normalizer.normalize(displaySearchKey.lowercase(), Normalizer.Form.NFD)
            .replace(marks, "")
        return withoutMarks
            .replace(Regex(""), " ")
            .trim()
    }

    fun boolean(
        questions: List<ProQuestion>,
        stats: List<JudgmentStat>,
        glossary: Map<String, String> = emptyMap(),
    ): List<ProVerifiedPattern> {
        // Duplicate question IDs make require throw IllegalArgumentException instead of returning
        // a partial list.
        val myIds = questions.map { it.id }
        require(myIds.distinct().count() == questions.count())
        val normalizedQuestions = questions.map { Pair(it, normalize(it.italian)) }
        // Stats with band 2 are skipped, and distinctBy keeps only the first stat for each
        // normalized term.
        val results = stats.filterNot { it.band == 2 }
            .distinctBy { normalize(it.term) }
            .mapNotNull { stat ->
            val term = normalize(stat.term)
            if (term.split(*charArrayOf()).count() < 2) return@mapNotNull null
            val ids = normalizedQuestions
                .filter { contains(it.second, term) }
                .map { it.first }
            // A term needs at least five matching questions, and answers.count() must be exactly
            // 1, so one disagreeing question discards the term.
            if (ids.count() < 5) return@mapNotNull null
            val answers = ids.map { it.answer }.distinct()
            if (answers.count() != 1) return@mapNotNull null
            val representative = ids.first()
            val answer = representative.answer
            // The hint falls back in order: the stat's meaning, then the first question's Chinese
            // text, then glossary matches.
            val meaning = stat.meaning.takeIf { it.isNotBlank() }
                ?: representative.chinese?.takeIf { it.isNotBlank() }?.let { "" + it }
                ?: glossaryHint(term, glossary)
            ProVerifiedPattern(
                id = "boolean:${answer}:${term}",
                phrase = stat.term,
                chineseHint = meaning,
                memoryTip = representative.explanation?.mnemonic?.takeIf { it.isNotBlank() }?.let { "" + it }
                    ?: "先读完整句子。这条统计已核对当前驾照的所有对应原题，不能只凭单个词判断。",
                category = category(term),
                correctAnswer = answer,
                questionIDs = ids.map { it.id },
            )
        }
        return sorted(results)
    }

    fun cap(
        questions: List<ProCapQuestion>,
        glossary: Map<String, String> = emptyMap(),
    ): List<ProVerifiedPattern> {
        data class Occurrence(
            val question: ProCapQuestion,
            val option: ProCapOption,
            val correct: Boolean,
        )

        val myIds = questions.map { it.id }
        require(myIds.distinct().count() == questions.count())
        val groups = mutableMapOf<String, MutableList<Occurrence>>()
        questions.forEach { question ->
            question.options.forEach { option ->
                val normalized = normalize(option.italian)
                // Only options whose split yields at least three pieces are grouped, keyed by
                // normalized text.
                if (normalized.split(*charArrayOf()).count() >= 3) {
                    groups.getOrPut(normalized) { mutableListOf() }
                        .add(Occurrence(question, option, option.key == question.correctOptionKey))
                }
            }
        }
        val results = groups.mapNotNull { (normalized, occurrences) ->
            val ids = occurrences.map { it.question.id }.distinct()
            // Counting distinct question IDs means two options of one question with the same text
            // still count as one question.
            if (ids.count() < 2) return@mapNotNull null
            // If an option is correct in questions 10 and 14, correctStates is [true] and the ID
            // becomes "cap-option:true:<normalized>"; a single wrong occurrence makes the group
            // mixed and drops it.
            val correctStates = occurrences.map { it.correct }.distinct()
            if (correctStates.count() != 1) return@mapNotNull null
            val correct = correctStates.first()
            ProVerifiedPattern(
                id = "cap-option:${correct}:${normalized}",
                phrase = occurrences.first().option.italian,
                chineseHint = glossaryHint(normalized, glossary),
                memoryTip = "先看完整题干，再对照三项。这句在这些对应原题中均是${if (correct) "" else ""}",
                category = category(normalized),
                correctAnswer = correct,
                questionIDs = ids,
            )
        }
        return sorted(results)
    }

    // Only questions covered by the requested, verified CAP patterns are accepted.
    fun validatedCAPQuestions(
        request: ProPatternPracticeRequest,
        catalog: ProCapCatalog,
    ): List<ProCapQuestion>? {
        // Any failed check returns null, so callers get all the requested questions or none.
        if (request.title.isBlank() || request.patternIDs.isEmpty() || request.questionIDs.isEmpty()) return null
        if (request.patternIDs.distinct().count() != request.patternIDs.count()) return null
        if (request.questionIDs.distinct().count() != request.questionIDs.count()) return null
        val byId = cap(catalog.questions).associateBy { it.id }
        if (request.patternIDs.any { it !in byId }) return null
        val authorized = request.patternIDs.flatMap { byId.getValue(it).questionIDs }.toSet()
        if (request.questionIDs.any { it !in authorized }) return null
        val questionsById = catalog.questions.associateBy { it.id }
        // getValue cannot miss here because every authorized ID came from catalog.questions, and
        // the result follows the request's order.
        return request.questionIDs.map { questionsById.getValue(it) }
    }

    private val marks = Regex("")
    private val separators = Regex("")

    // Whole-word match: both sides are padded with spaces.
    private fun contains(text: String, phrase: String): Boolean {
        // For example, "non sorpassare" matches inside "non sorpassare mai", but "passare" does
        // not, because the padded text never contains " passare ".
        return " $text ".contains(" $phrase ")
    }

    private fun category(phrase: String): ProPatternCategory {
        // The branches are tried in order, so a phrase with both "sempre" and "segnale" becomes
        // AbsoluteTrap.
        return when {
            listOf("sempre", "", "qualsiasi", "", "soltanto", "solo").any { contains(phrase, it) } -> ProPatternCategory.AbsoluteTrap
            listOf("segnale", "pannello", "triangolo").any { contains(phrase, it) } -> ProPatternCategory.Signs
            listOf("precedenza", "incrocio", "intersezione").any { contains(phrase, it) } -> ProPatternCategory.Priority
            listOf("veicolo", "pneumatici", "freno", "freni", "massa", "trasporto", "licenza", "taxi", "autorizzazione").any { contains(phrase, it) } -> ProPatternCategory.VehicleRules
            else -> ProPatternCategory.Safety
        }
    }

    private fun glossaryHint(phrase: String, glossary: Map<String, String>): String {
        // Keys are compared after normalize and sorted longest first, so distinctBy keeps the
        // longest key for each meaning, and at most three are shown.
        val matches = glossary.entries
            .filter { normalize(it.key).isNotBlank() && contains(phrase, normalize(it.key)) }
            .sortedByDescending { normalize(it.key).length }
            .distinctBy { it.value }
            .take(3)
        if (matches.isEmpty()) return "当前原题未提供这句的中文释义，请结合完整题目学习。"
        return "" + matches.joinToString("") { it.key + "" + it.value }
    }

    private fun sorted(patterns: List<ProVerifiedPattern>): List<ProVerifiedPattern> {
        // With descending !correctAnswer, false-answer patterns come first. A false pattern with 3
        // IDs precedes a true one with 8, and ties fall to more IDs, then phrase order.
        return patterns.sortedWith(
            compareByDescending<ProVerifiedPattern> { !it.correctAnswer }
                .thenByDescending { it.questionIDs.count() }
                .thenBy { it.phrase },
        )
    }
}

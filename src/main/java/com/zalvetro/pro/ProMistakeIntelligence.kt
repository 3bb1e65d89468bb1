/*
 * Builds a mistake report from a question list. It drops duplicate ids, keeps the wrong questions,
 * and groups them by category and by normalized reason title. It also flags wrong questions that
 * contain trap words and suggests up to 30 unmissed questions from the three largest categories.
 * Compiled word regexes are cached per word in a concurrent map shared by all callers.
 */
package com.zalvetro.pro

import java.util.concurrent.ConcurrentHashMap

object ProMistakeIntelligence {
    val reasonTitles = setOf("看不懂意语", "看漏关键词", "规则不知道", "V/F 点错", "做太快", "A/B/C 点错")
    private val legacyReasons = mapOf("没看懂意大利语" to "看不懂意语", "看错关键词" to "看漏关键词", "不知道规则" to "规则不知道", "点错了" to "V/F 点错", "做太快了" to "做太快")
    private val trapTokens = listOf("non", "mai", "sempre", "solo", "vietato", "consentito", "deve", "può", "puo")
    private val wordMatchers = ConcurrentHashMap<String, Regex>()

    /**
     * Legacy labels are mapped to current titles first. Anything outside reasonTitles, including
     * null, yields null.
     */
    fun reasonTitle(raw: String?): String? = (legacyReasons[raw] ?: raw)?.takeIf { it in reasonTitles }
    /**
     * A null or blank stored signature counts as compatible; otherwise the two must match exactly.
     */
    fun signatureCompatible(stored: String?, current: String) = stored.isNullOrBlank() || stored == current

    fun hasTrap(q: ProMistakeQuestion): Boolean = trapTokens.any { containsWord(q, it) }

    fun containsWord(q: ProMistakeQuestion, word: String): Boolean {
        val regex = wordMatchers.getOrPut(word) {
            // The lookarounds reject a letter, digit or underscore on either side, so "non"
            // matches in "non è" but not in "nonno". Matching ignores case.
            Regex("(?<![\\p{L}\\p{N}_])${Regex.escape(word)}(?![\\p{L}\\p{N}_])", RegexOption.IGNORE_CASE)
        }
        // Searches the Italian text together with every option's Italian text.
        return regex.containsMatchIn("${q.italianText} ${q.options.joinToString(" ") { it.italian }}")
    }

    fun report(questions: List<ProMistakeQuestion>, wrongIDs: Set<String>, reasons: Map<String, String>): ProMistakeReport {
        // Keeps the first question for each duplicate id.
        val byId = questions.distinctBy { it.id }
        val wrong = byId.filter { it.id in wrongIDs }
        // Null or blank categories are left out of topic groups.
        val topics = wrong.mapNotNull { q -> q.category?.takeIf { it.isNotBlank() }?.let { it to q } }.groupGroups()
        val reasonGroups = wrong.mapNotNull { q -> reasonTitle(reasons[q.id])?.let { it to q } }.groupGroups()
        // Groups are already sorted largest first, so these are the three biggest topics.
        val topTopics = topics.take(3).map { it.title }.toSet()
        val traps = wrong.filter(::hasTrap)
        val similar = byId.filter { it.id !in wrongIDs && it.category in topTopics }.take(30)
        return ProMistakeReport(wrong, topics, traps, reasonGroups, similar)
    }

    /**
     * Ties in size are ordered by title, e.g. sizes B=2, A=2, C=1 come out A, B, C.
     */
    private fun List<Pair<String, ProMistakeQuestion>>.groupGroups() = groupBy({ it.first }, { it.second }).map { ProMistakeGroup(it.key, it.value) }.sortedWith(compareByDescending<ProMistakeGroup> { it.questions.size }.thenBy { it.title })

    /** Reorders the questions by the keyword spacing of [ProKeywordQuestionOrder]. */
    fun disperse(questions: List<ProMistakeQuestion>): List<ProMistakeQuestion> {
        // getValue throws if the reordering returns an id that is not in the input.
        val byId = questions.associateBy { it.id }
        return ProKeywordQuestionOrder.disperse(
            questions.map { ProKeywordQuestionOrder.Entry(it.id, it.category, it.imagePath, null, it.correctKey) }
        ).map { byId.getValue(it) }
    }
}

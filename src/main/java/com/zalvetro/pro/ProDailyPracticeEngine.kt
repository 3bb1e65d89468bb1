/*
 * Builds a daily practice list by filling fixed shares of new, review, weak-area and trap
 * questions, tops it up with random picks, then reorders it so categories and sources alternate.
 * generate and generateCAP wrap their question types as DailyInput and call generateInputs. There,
 * every pick call shares one id set and one reason map, so no question is chosen twice and the
 * first quota to take a question sets its reason. disperse interleaves groups through roundRobin
 * and withinCategory, then breaks long runs of equal answers. For the two CQC goals, generate
 * instead runs itself on a common pool and a special pool and merges the two results.
 */
package com.zalvetro.pro

import kotlin.random.Random

object ProDailyPracticeEngine {
    fun generate(
        questions: List<ProQuestion>,
        wrongIds: Set<String>,
        favoriteIds: Set<String>,
        italianLevel: String?,
        fear: String?,
        features: Map<String, ProDailyQuestionFeatures>,
        daysUntilExam: Long? = null,
        random: Random = Random.Default,
        goal: ProTrack? = null,
        target: Int = goal?.let { StudyPolicy.dailyQuestionTarget(it.name) } ?: 60
    ): ProDailyPlan {
        // The recursive calls pass no goal, so they take the generic path below with an explicit
        // target.
        if (goal in setOf(ProTrack.CQC_MERCI, ProTrack.CQC_PERSONE)) {
            val commonPool = questions.filter { ProTrack.CQC_COMMON in it.tracks }
            val commonIds = commonPool.map { it.id }.toSet()
            // Ids already in the common pool are excluded, so a question tagged with both tracks
            // only counts toward the common part.
            val specialPool = questions.filter { goal in it.tracks && it.id !in commonIds }
            // Integer division rounds the common share down: a target of 60 gives 240 / 7 = 34
            // common and 26 special.
            val commonTarget = (target * 4) / 7
            val common = generate(commonPool, wrongIds, favoriteIds, italianLevel, fear, features, daysUntilExam, random, target = commonTarget)
            val special = generate(specialPool, wrongIds, favoriteIds, italianLevel, fear, features, daysUntilExam, random, target = target - commonTarget)
            // Interleave common and specialised questions proportionally
            val mixed = mutableListOf<ProQuestion>()
            val total = common.questions.size + special.questions.size
            var commonIndex = 0
            var specialIndex = 0
            for (i in 1..total) {
                // A common question is taken when the common count scaled by i / total passes the
                // number already taken. With 34 common and 26 special, i=1 gives 0 (special) and
                // i=2 gives 1 (common). At i=total the common count is reached exactly, so neither
                // index overruns.
                if (common.questions.size * i / total > commonIndex) mixed.add(common.questions[commonIndex++])
                else mixed.add(special.questions[specialIndex++])
            }
            val blocks = listOf(
                ProDailyPlanBlock("公共部分", "职业驾驶员公共知识", common.questions.size, ProDailyReason.NEW),
                ProDailyPlanBlock(if (goal == ProTrack.CQC_MERCI) "货运专项" else "客运专项", "只使用当前资格的专项原题", special.questions.size, ProDailyReason.NEW)
            ).filter { it.count > 0 }
            // The two pools have disjoint ids, so merging the reason maps loses no entries.
            return ProDailyPlan(mixed, blocks, common.reasons + special.reasons)
        }
        // The answer becomes a string so disperse can compare answers the same way for both
        // question types.
        val generic = questions.map { DailyInput(it, it.id, it.italian, it.chinese, it.imagePath, it.answer.toString()) }
        val result = generateInputs(generic, wrongIds, favoriteIds, italianLevel, fear, features, daysUntilExam, random, target)
        // value holds the original ProQuestion, so the cast recovers it.
        return ProDailyPlan(result.questions.map { it.value as ProQuestion }, result.blocks, result.reasons)
    }

    fun generateCAP(
        questions: List<ProCapQuestion>,
        wrongIds: Set<String>,
        favoriteIds: Set<String>,
        italianLevel: String?,
        fear: String?,
        random: Random = Random.Default,
        target: Int = StudyPolicy.dailyQuestionTarget("CAP_KB")
    ): ProDailyChoicePlan {
        // The stem and every option text are joined into one string, so keyword filters also see
        // the options; the answer is the correct option key.
        val generic = questions.map { question ->
            DailyInput(question, question.id, (listOf(question.italian) + question.options.map { it.italian }).joinToString(" "), null, null, question.correctOptionKey)
        }
        // Only the third feature comes from the text; the blank strings make category and topic
        // lookups fall back to their defaults.
        val prepared = generic.associate { it.id to ProDailyQuestionFeatures("", "", StudyPolicy.judgmentCue(it.italian)) }
        val result = generateInputs(generic, wrongIds, favoriteIds, italianLevel, fear, prepared, null, random, target)
        return ProDailyChoicePlan(result.questions.map { it.value as ProCapQuestion }, result.blocks, result.reasons)
    }

    private fun <T> generateInputs(
        questions: List<DailyInput<T>>,
        wrongIds: Set<String>,
        favoriteIds: Set<String>,
        italianLevel: String?,
        fear: String?,
        features: Map<String, ProDailyQuestionFeatures>,
        daysUntilExam: Long?,
        random: Random,
        target: Int
    ): DailyResult<T> {
        // Duplicate ids keep their first occurrence; an empty pool or a non-positive target gives
        // an empty plan.
        val pool = questions.distinctBy { it.id }
        if (pool.isEmpty() || target <= 0) return DailyResult(emptyList(), emptyList(), emptyMap())

        val ids = linkedSetOf<String>()
        val reasons = linkedMapOf<String, ProDailyReason>()
        // Shares (out of 60) of new and review questions
        val ratios = when {
            // Branches are checked in order, so an exam within a week beats the Italian-level
            // case: a target of 60 gives 12 new and 28 review.
            daysUntilExam != null && daysUntilExam in 0..7 -> 12 to 28
            daysUntilExam != null && daysUntilExam in 8..14 -> 16 to 24
            italianLevel == "零基础" || italianLevel == "只能听懂一点" -> 26 to 14
            else -> 20 to 20
        }
        val (newRatio, reviewRatio) = ratios
        // A null or unlisted fear gives no keywords, which switches the weak filter to features
        // and images.
        val weakKeywords = when {
            fear == "优先权" -> listOf("precedenza", "路口", "优先")
            fear == "看不懂意大利语" -> listOf("deve", "può", "segnale", "pannello")
            fear == "交通标志" -> listOf("标志", "segnale")
            fear == "左右方向" -> listOf("destra", "sinistra", "左", "右")
            fear == "关键词看不懂" -> listOf("non", "mai", "sempre", "vietato", "consentito")
            else -> emptyList()
        }

        // Quotas use integer division, so a target of 40 with share 20 gives 13; favourites that
        // are not wrong answers can be taken here as new.
        val newQuestions = pick(ids, reasons, pool.filter { it.id !in wrongIds }.shuffled(random), target * newRatio / 60, ProDailyReason.NEW)
        // Favourites already taken as new are skipped by pick's id check.
        val reviewQuestions = pick(ids, reasons, pool.filter { it.id in wrongIds || it.id in favoriteIds }.shuffled(random), target * reviewRatio / 60, ProDailyReason.REVIEW)
        // Without keywords, a question counts as weak when its features report keywords or it has
        // an image.
        val weakQuestions = pick(ids, reasons, pool.filter { q ->
            if (weakKeywords.isNotEmpty()) {
                // Both sides are lowercased, so matching is a case-insensitive substring test over
                // the Italian, Chinese and category text.
                val text = (q.italian + " " + q.chinese.orEmpty() + " " + features[q.id]?.category.orEmpty()).lowercase()
                weakKeywords.any { keyword -> text.contains(keyword.lowercase()) }
            } else features[q.id]?.hasKeywords == true || q.imagePath != null
        }.shuffled(random), target * 15 / 60, ProDailyReason.WEAK)
        val trapQuestions = pick(ids, reasons, pool.filter { q ->
            val text = q.italian.lowercase()
            // "non " and "mai " need a trailing space, so they do not match at the very end of the
            // text.
            text.contains("non ") || text.contains("vietato") || text.contains("sempre") || text.contains("mai ")
        }.shuffled(random), target * 5 / 60, ProDailyReason.TRAP)

        val selected = (newQuestions + reviewQuestions + weakQuestions + trapQuestions).toMutableList()
        // The shares add up to 60, so rounding leaves room that random picks from the whole pool
        // fill; a pool smaller than target yields a shorter plan.
        selected += pick(ids, reasons, pool.shuffled(random), target - selected.size, ProDailyReason.RANDOM)

        val ordered = disperse(selected.take(target), features, random)
        val selectedIds = ordered.map { it.id }.toSet()
        val selectedReasons = reasons.filterKeys { it in selectedIds }
        // Weak and trap picks share one block, and empty blocks are dropped.
        val blocks = listOf(
            ProDailyPlanBlock("新题推进", "继续覆盖当前驾照题库", selectedReasons.values.count { it == ProDailyReason.NEW }, ProDailyReason.NEW),
            ProDailyPlanBlock("到期复习", "错题、难题与收藏词优先复习", selectedReasons.values.count { it == ProDailyReason.REVIEW }, ProDailyReason.REVIEW),
            ProDailyPlanBlock("弱项修复", "针对性攻克薄弱考点与常考陷阱词", selectedReasons.values.count { it == ProDailyReason.WEAK || it == ProDailyReason.TRAP }, ProDailyReason.WEAK),
            ProDailyPlanBlock("混合巩固", "当前驾照的真题", selectedReasons.values.count { it == ProDailyReason.RANDOM }, ProDailyReason.RANDOM)
        ).filter { it.count > 0 }
        return DailyResult(ordered, blocks, selectedReasons)
    }

    // Takes up to `needed` not-yet-picked items and records them with the given reason
    private fun <T> pick(ids: MutableSet<String>, reasons: MutableMap<String, ProDailyReason>, source: List<DailyInput<T>>, needed: Int, reason: ProDailyReason): List<DailyInput<T>> =
        source.filter { it.id !in ids }.take(needed.coerceAtLeast(0)).also { picked ->
            picked.forEach { ids += it.id; reasons[it.id] = reason }
        }

    /**
     * Each round takes the head of every non-empty queue in a fresh random order. Groups alternate
     * until the smaller ones run out, and the rest comes from the largest.
     */
    private fun <T> roundRobin(random: Random, groups: List<List<DailyInput<T>>>): List<DailyInput<T>> {
        val queues = groups.map { ArrayDeque(it) }.shuffled(random)
        val result = mutableListOf<DailyInput<T>>()
        while (queues.any { it.isNotEmpty() }) {
            queues.filter { it.isNotEmpty() }.shuffled(random).forEach { result.add(it.removeFirst()) }
        }
        return result
    }

    /**
     * The grouping key is the image path first, then a non-blank topic, then the id prefix:
     * "a-1_2" becomes "a-1" and then "a".
     */
    private fun <T> sourceGroups(questions: List<DailyInput<T>>, features: Map<String, ProDailyQuestionFeatures>): List<List<DailyInput<T>>> =
        questions.groupBy { it.imagePath ?: features[it.id]?.topic?.takeIf { topic -> topic.isNotBlank() } ?: it.id.substringBefore('_').substringBefore('-') }.values.toList()

    private fun <T> withinCategory(random: Random, features: Map<String, ProDailyQuestionFeatures>, group: List<DailyInput<T>>): List<DailyInput<T>> {
        // Groups of two or fewer are simply shuffled.
        if (group.size <= 2) return group.shuffled(random)
        return roundRobin(random, sourceGroups(group, features).map { it.shuffled(random) })
    }

    private fun <T> disperse(questions: List<DailyInput<T>>, features: Map<String, ProDailyQuestionFeatures>, random: Random): List<DailyInput<T>> {
        // A missing or blank category falls into the "默认" group.
        val topicGroups = questions.groupBy { features[it.id]?.category?.takeIf { category -> category.isNotBlank() } ?: "默认" }
        val ordered = if (topicGroups.size > 1) roundRobin(random, topicGroups.values.map { withinCategory(random, features, it) })
        else withinCategory(random, features, questions)
        val mutable = ordered.toMutableList()
        // Lists shorter than six are returned without answer-run adjustment.
        if (mutable.size < 6) return mutable
        // Break up runs of more than four identical answers by swapping with a nearby different one
        var run = 1
        for (i in 1 until mutable.size) {
            run = if (mutable[i].answer == mutable[i - 1].answer) run + 1 else 1
            // When a run reaches five, the first differing answer among the next eight positions
            // is swapped in. For example, T T T T T F becomes T T T T F T. With no match in range,
            // the run keeps growing and later positions try again.
            if (run > 4) {
                val swapIndex = ((i + 1)..minOf(i + 8, mutable.lastIndex)).firstOrNull { mutable[it].answer != mutable[i].answer }
                if (swapIndex != null) {
                    val current = mutable[i]
                    mutable[i] = mutable[swapIndex]
                    mutable[swapIndex] = current
                    run = 1
                }
            }
        }
        return mutable
    }
}

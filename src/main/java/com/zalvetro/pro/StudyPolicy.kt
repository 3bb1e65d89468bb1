/*
 * Pure scoring and planning rules for study: readiness score, daily targets and their split,
 * review priority, and text checks for uncertain reasons, judgment cues and unusable rules.
 */
package com.zalvetro.pro

object StudyPolicy {
    fun isUncertainReason(reason: String?): Boolean = reason?.run { contains("猜") || contains("蒙") || contains("不确定") } == true

    /**
     * Example: 300 answered at 80% accuracy with 50 wrong and 1 pass gives 28 + 17 + 13 + 8 = 66.
     */
    fun homeReadiness(answered: Int, accuracy: Int, wrongCount: Int, examPasses: Int, practiceTarget: Int = 600): Int {
        if (answered <= 0) return 0
        val effectiveTarget = practiceTarget.coerceAtLeast(1)
        val coverage = (accuracy.coerceIn(0, 100) * 35 / 100) + (answered.coerceIn(0, effectiveTarget) * 35 / effectiveTarget)
        // Above 20 wrong answers, one point is lost for each whole 20, with a floor of zero.
        val wrongScore = if (wrongCount <= 20) 15 else (15 - wrongCount / 20).coerceAtLeast(0)
        return (coverage + wrongScore + (examPasses * 8).coerceAtMost(15)).coerceIn(0, 100)
    }
    fun judgmentCue(text: String): Boolean = Regex("""(?i)(?<![\p{L}])(non|mai|sempre|solo|soltanto|esclusivamente|può|deve|vietato|obbligatorio|almeno|massimo|minimo)(?![\p{L}])""").containsMatchIn(text)
    fun budget(minutes: Int): Int = if (minutes in listOf(10, 20, 30)) minutes else 20
    fun dailyQuestionTarget(goal: String): Int = when (goal) {
        "PATENTE_C", "PATENTE_D", "CQC_COMMON" -> 80
        "CQC_PERSONE", "CQC_MERCI" -> 140
        "CAP_KB" -> 40
        else -> 60
    }
    /**
     * Odd targets put the extra item first, so 7 gives 4 and 3.
     */
    fun dailyGroups(target: Int): List<Int> = when {
        target <= 0 -> emptyList()
        target == 1 -> listOf(1)
        else -> listOf((target + 1) / 2, target / 2)
    }
    /**
     * Within 0 to 14 days, 100 questions give 60 review and 20 new; otherwise they give 40 and 35.
     */
    fun dailyShares(count: Int, daysToExam: Long?): Pair<Int, Int> {
        val nearExam = daysToExam != null && daysToExam in 0..14
        val reviewPercent = if (nearExam) 60 else 40
        val newPercent = if (nearExam) 20 else 35
        return (count * reviewPercent / 100) to (count * newPercent / 100)
    }
    fun usableRule(text: String): Boolean {
        val banners = listOf("资料不足", "依据不足", "无法确定", "不能安全", "无法安全", "尚无法", "不能确定", "缺少足够", "无法核实")
        return banners.none { it in text }
    }
    /**
     * Example: 2 wrong, 1 repeated, unfinished, 3 of 5 quiz answers correct gives 6 + 1 + 1 + 4 =
     * 12.
     */
    fun priority(wrong: Int, repeated: Int, uncertain: Int, completed: Boolean, quizCorrect: Int = 0, quizTotal: Int = 0): Int =
        wrong.coerceAtLeast(0) * 3 + repeated.coerceAtLeast(0) + uncertain.coerceAtLeast(0) + (if (completed) 0 else 1) + (quizTotal - quizCorrect).coerceAtLeast(0) * 2
    /**
     * An index of 0 or below maps to 2, 1 and 2 map to 1, and higher indexes map to 0.
     */
    fun language(index: Int): Int = when {
        index < 1 -> 2
        index < 3 -> 1
        else -> 0
    }
}

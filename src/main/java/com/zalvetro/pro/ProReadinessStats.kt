/*
 * Derives exam readiness figures from a list of recorded answers. The getters split answers into
 * strict ones and into non-strict ones by mode, and they redo each split on every read. Their
 * integer accuracies then pick the title and recommendation texts.
 */
package com.zalvetro.pro

data class ProReadinessStats(
    val answers: List<ProReadinessAnswer>,
    val wrongCount: Int,
    val examPasses: Int,
    val directionCount: Int,
    val directionAccuracy: Int,
    val directionReady: Boolean
) {
    val strict: List<ProReadinessAnswer>
        get() {
            return this.answers.filter { it.strict }
        }

    val hints: List<ProReadinessAnswer>
        get() {
            return this.answers.filter { !it.strict && it.mode == "hint" }
        }

    val chinese: List<ProReadinessAnswer>
        get() {
            return this.answers.filter { !it.strict && it.mode == "chinese" }
        }

    val unknownCount: Int
        get() {
            // Counts non-strict answers whose mode is neither hint nor chinese, a null mode
            // included. For example, 10 answers with 4 strict, 3 hint and 2 chinese give 1.
            return this.answers.size - this.strict.size - this.hints.size - this.chinese.size
        }

    val recent: List<ProReadinessAnswer>
        get() {
            // Holds the last 120 answers, or all of them when there are fewer.
            return this.answers.takeLast(120)
        }

    val recentMistakes: Int
        get() {
            return this.recent.count { !it.correct }
        }

    fun accuracy(rows: List<ProReadinessAnswer>): Int {
        return if (rows.isEmpty()) {
            0
        } else {
            // Integer division truncates, so 7 correct of 9 gives 77, not 78. Empty input gives 0.
            rows.count { it.correct } * 100 / rows.size
        }
    }

    val title: String
        get() {
            return when {
                this.accuracy(this.strict) >= 85 && this.examPasses >= 2 -> "可以准备去考了"
                this.accuracy(this.strict) < 70 && this.examPasses < 1 -> "还没准备好"
                else -> "快准备好了"
            }
        }

    val recommendation: String
        get() {
            return when {
                this.accuracy(this.strict) < 60 -> "先不要急着考试。建议先用关键词模式练，把 deve / può / non / vietato 练稳。"
                this.accuracy(this.strict) < 85 -> "开始减少中文辅助，每天至少做 30 道无中文题。"
                this.examPasses < 2 -> "无中文正确率不错，接下来重点做真实模拟考，连续通过更稳。"
                else -> "状态不错，保持每日练习和错题复盘，可以考虑预约考试。"
            }
        }
}

/*
 * Lists sentence roles, each pairing a lowercase wire key with a Chinese display title.
 */
package com.zalvetro.pro

enum class ProSentenceRole(val wire: String, val titleZh: String) {
    Subject("subject", "谁／什么"),
    Modality("modality", "怎么规定"),
    Negation("negation", "否定范围"),
    Action("action", "做什么"),
    Context("context", "地点／范围"),
    Condition("condition", "条件"),
    Exception("exception", "例外／限制"),
    Concession("concession", "让步条件"),
    Comparison("comparison", "数量／程度"),
    ;

    companion object {
        /**
         * Exact, case-sensitive match; an unknown key throws NoSuchElementException instead of
         * returning null.
         */
        fun fromWire(value: String): ProSentenceRole = entries.first { it.wire == value }
    }
}

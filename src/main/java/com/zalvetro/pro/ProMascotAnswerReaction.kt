/*
 * Turns a confirmed-answer flag into a mascot reaction, each carrying an image suffix and an
 * accessibility description.
 */
package com.zalvetro.pro

enum class ProMascotAnswerReaction(
    val assetSuffix: String,
    val description: String
) {
    WAITING("", "Pro 学习伙伴"),
    CORRECT("correct", "Pro 学习伙伴 · 举起正确勾牌"),
    WRONG("wrong", "Pro 学习伙伴 · 举起错误叉牌");

    companion object {
        /**
         * Null means no answer is confirmed yet.
         */
        fun fromConfirmedAnswer(correct: Boolean?) = when (correct) {
            null -> WAITING
            true -> CORRECT
            false -> WRONG
        }
    }
}

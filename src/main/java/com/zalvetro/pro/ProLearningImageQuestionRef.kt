/*
 * Links an image to one question, whose answer and option fields are optional.
 */
package com.zalvetro.pro

data class ProLearningImageQuestionRef(
    val id: String,
    val italian: String,
    val sourceVersion: String,
    val answer: Boolean? = null,
    val correctOptionKey: String? = null,
    val optionTexts: List<String>? = null
)

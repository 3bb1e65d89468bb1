/*
 * Holds four integer tallies: answers, mistakes, favorites and exams.
 */
package com.zalvetro.pro

data class ProLearningResetCounts(
    val answers: Int,
    val mistakes: Int,
    val favorites: Int,
    val exams: Int,
)

/*
 * Pairs the mistake questions with their report in one immutable value.
 */
package com.zalvetro.pro

data class ProMistakeCatalog(
    val questions: List<ProMistakeQuestion>,
    val report: ProMistakeReport
)

/*
 * Holds report output: the wrong questions, their topic and reason groups, trap questions and
 * similar unmissed questions.
 */
package com.zalvetro.pro

data class ProMistakeReport(
    val wrongQuestions: List<ProMistakeQuestion>,
    val topicGroups: List<ProMistakeGroup>,
    val trapQuestions: List<ProMistakeQuestion>,
    val reasonGroups: List<ProMistakeGroup>,
    val similarQuestions: List<ProMistakeQuestion>
)

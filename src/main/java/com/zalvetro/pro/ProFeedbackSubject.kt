/*
 * Identifies the question a feedback record is about, with secondary constructors that build it
 * from the two question types.
 */
package com.zalvetro.pro

data class ProFeedbackSubject(
    val goal: ProTrack,
    val officialQuestionId: String,
    val italianText: String,
    val sourceVersion: String,
    val options: List<ProCapOption> = emptyList(),
) {
    constructor(question: ProQuestion, goal: ProTrack) :
        this(goal, question.officialNumber, question.italian, question.sourceVersion)

    /**
     * Fixed to CAP_KB and keeps the question's options; the other constructor takes the goal from
     * the caller and stores no options.
     */
    constructor(question: ProCapQuestion) :
        this(ProTrack.CAP_KB, question.officialNumber, question.italian, question.sourceVersion, question.options)
}

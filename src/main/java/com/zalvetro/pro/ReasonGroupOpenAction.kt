/*
 * A stored action that opens one reason group, sending its title and its dispersed questions to
 * onOpenQuestions.
 */
package com.zalvetro.pro

internal class ReasonGroupOpenAction(
    private val onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit,
    private val group: ProMistakeGroup,
) : () -> Unit {
    override fun invoke() {
        onOpenQuestions(
            group.title,
            group.questions.disperse()
        )
    }
}

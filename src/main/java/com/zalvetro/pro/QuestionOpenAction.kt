/*
 * Wraps a question as a no-argument callback that passes its id to open.
 */
package com.zalvetro.pro

private class QuestionOpenAction(
    private val open: (String) -> Unit,
    private val question: ProQuestion
) : () -> Unit {
    override fun invoke() = open(question.id)
}

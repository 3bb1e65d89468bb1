/*
 * Click action that passes the captured question's id to open.
 */
package com.zalvetro.pro

private class OpenQuestionAction(
    private val open: (String) -> Unit,
    private val question: ProCapQuestion,
) : () -> Unit {
    override fun invoke() {
        open(question.id)
    }
}

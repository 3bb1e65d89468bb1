/*
 * Zero-argument callback that forwards its fixed id to onAnswer when invoked.
 */
package com.zalvetro.pro

private class OptionAnswerAction(
    private val onAnswer: (String) -> Unit,
    private val id: String,
) : () -> Unit {
    override fun invoke() = onAnswer(id)
}

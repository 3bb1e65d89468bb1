/*
 * Forwards a click to startPractice with the card's practice mode.
 */
package com.zalvetro.pro

internal class PracticeCardClickAction(
    private val startPractice: (PracticeMode) -> Unit,
    private val card: PracticeCard
) : Function0<Unit> {
    override fun invoke() {
        startPractice(card.mode)
    }
}

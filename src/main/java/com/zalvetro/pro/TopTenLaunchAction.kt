/*
 * A stored action that opens the remaining questions under a fixed Top 10 title, passing the list
 * in its given order.
 */
package com.zalvetro.pro

internal class TopTenLaunchAction(
    private val onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit,
    private val remaining: List<ProMistakeQuestion>,
) : () -> Unit {
    override fun invoke() {
        onOpenQuestions("全站雷达 Top 10", remaining)
    }
}

/*
 * Bundles a category and its rows into a no-argument click callback.
 */
package com.zalvetro.pro


internal class CategoryOpenAction(
    private val onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit,
    private val category: ProTrapCategory,
    private val rows: List<ProMistakeQuestion>
) : () -> Unit {
    /**
     * At most 30 of disperse's results are opened.
     */
    override operator fun invoke() { onOpenQuestions("错题雷达 · ${category.title}", ProMistakeIntelligence.disperse(rows).take(30)) }
}

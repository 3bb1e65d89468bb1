/*
 * Renders the submit button of the difference phase and grades the selected word ids against both
 * sentences' contrast words. Each press raises the shared attempt counter. A correct selection
 * moves to the Answers phase. Otherwise the hints escalate, and from the third failed press the
 * phase advances anyway.
 */
package com.zalvetro.pro

import androidx.compose.runtime.Composable

internal class ProContrastSubmitItem(
    private val diffAttemptsState: androidx.compose.runtime.MutableIntState,
    private val pair: ProContrastPair,
    private val selectedIdsState: androidx.compose.runtime.MutableState<Set<String>>,
    private val diffFoundState: androidx.compose.runtime.MutableState<Boolean>,
    private val diffFirstTryState: androidx.compose.runtime.MutableState<Boolean>,
    private val phaseState: androidx.compose.runtime.MutableState<ProContrastPhase>,
    private val hintTextState: androidx.compose.runtime.MutableState<String>,
    private val usedHintState: androidx.compose.runtime.MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: androidx.compose.foundation.lazy.LazyItemScope) {
        // The button stays disabled while nothing is selected, so no attempt is counted for an
        // empty submission. The counter is raised before tracking, so the first press reports
        // attempt 1.
        ProContrastPrimaryButton(
            text = "提交差异",
            enabled = selectedIdsState.value.isNotEmpty(),
            onClick = {
                diffAttemptsState.intValue += 1
                track(
                    "contrast_pair_difference_submitted",
                    mapOf("pair_id" to pair.id, "attempt" to diffAttemptsState.intValue),
                )
                val all = (pair.aSegments.contrastWords("A") + pair.bSegments.contrastWords("B"))
                val selected = all.filter { it.id in selectedIdsState.value }
                val actualSides = all.filter { it.different }.map { it.side }.toSet()
                val selectedSides = selected.filter { it.different }.map { it.side }.toSet()
                // Every selected word must be a real difference, and every side that changed must be covered.
                val done = selected.isNotEmpty() && selected.all { it.different } && selectedSides.containsAll(actualSides)
                if (done) {
                    // Example: if both sides contain a differing word, selecting only B's leaves
                    // selectedSides {B} without A, so this branch is not reached. First try holds
                    // only when the counter is 1 here.
                    diffFoundState.value = true
                    diffFirstTryState.value = diffAttemptsState.intValue == 1
                    phaseState.value = ProContrastPhase.Answers
                    hintTextState.value = "找到了。现在分别判断两道题。"
                } else if (diffAttemptsState.intValue == 1) {
                    hintTextState.value = "再仔细看看，两句话大部分完全相同。"
                } else if (diffAttemptsState.intValue == 2) {
                    // From the second failure on, the hint flag is set, so it stays true even if a
                    // later press succeeds.
                    usedHintState.value = true
                    hintTextState.value = "变化集中在一小段词语里，比较两句对应位置。"
                } else {
                    // Third and later failures reach Answers without setting diffFound; the B card
                    // shows its answers once the counter is 3.
                    usedHintState.value = true
                    phaseState.value = ProContrastPhase.Answers
                    hintTextState.value = "已标出变化位置。继续分别判断两道题。"
                }
            },
        )
    }
}

/*
 * Turns a list index into the key that the given lambda produces for the review entry at that
 * index.
 */
package com.zalvetro.pro

internal class ChallengeResultsKey(
    private val key: (ProStudyTeamReviewEntry) -> Any,
    private val items: List<ProStudyTeamReviewEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }

}

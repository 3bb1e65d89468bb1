/*
 * Turns a list index into the content type that the given lambda reports for the review entry at
 * that index.
 */
package com.zalvetro.pro

internal class ChallengeResultsContentType(
    private val contentType: (ProStudyTeamReviewEntry) -> Any?,
    private val items: List<ProStudyTeamReviewEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}

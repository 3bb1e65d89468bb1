/*
 * Sorts questions in ascending order of the "due" number in each one's review entry. A question
 * with no review counts as due 0, and any item that is not a ProQuestion fails the cast.
 */
package com.zalvetro.pro

import kotlin.comparisons.compareValues

class PracticeDueComparator<T>(
    private val snapshot: ProPracticeSnapshot,

    ) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val left = a as ProQuestion
        val leftDue =
            snapshot.reviews[left.id]?.optLong("due") ?: 0L
        val right = b as ProQuestion
        val rightDue =
            snapshot.reviews[right.id]?.optLong("due") ?: 0L
        return compareValues(leftDue, rightDue)
    }
}

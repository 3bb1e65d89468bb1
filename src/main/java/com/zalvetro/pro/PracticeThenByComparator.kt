/*
 * Wraps another comparator and breaks its ties by comparing question ids, so items the first
 * comparator calls equal still get a repeatable order.
 */
package com.zalvetro.pro

import kotlin.comparisons.compareValues

class PracticeThenByComparator<T>(
    private val previous: Comparator<T>,

    ) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousValue = previous.compare(a, b)
        return if (previousValue != 0) {
            previousValue
        } else {
            compareValues((a as ProQuestion).id, (b as ProQuestion).id)
        }
    }
}

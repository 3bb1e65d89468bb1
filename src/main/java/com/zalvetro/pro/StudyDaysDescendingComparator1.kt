/*
 * Sorts pairs by their string key in descending order, so ISO date keys come newest first.
 */
package com.zalvetro.pro

import java.util.Comparator

import kotlin.Pair

private class StudyDaysDescendingComparator : Comparator<Pair<String, *>> {
    override fun compare(a: Pair<String, *>, b: Pair<String, *>): Int = compareValues(
        b.first,
        a.first
    )
}

/*
 * Orders practice categories by their position value, smallest first.
 */
package com.zalvetro.pro

private class ProPracticeCategoryComparator : Comparator<ProPracticeCategory> {
    override fun compare(a: ProPracticeCategory, b: ProPracticeCategory): Int = compareValues(a.position, b.position)
}

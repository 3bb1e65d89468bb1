/*
 * Orders practice categories by ascending position, so position 1 comes before 3.
 */
package com.zalvetro.pro

import java.util.Comparator

private class CategoryPositionComparator : Comparator<ProPracticeCategory> {
    override fun compare(a: ProPracticeCategory, b: ProPracticeCategory) =
        compareValues(a.position, b.position)
}

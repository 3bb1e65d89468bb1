/*
 * Orders sentence roles by their wire value, for use wherever roles are sorted.
 */
package com.zalvetro.pro

import kotlin.comparisons.compareValues

class ProSentenceRoleWireComparator : Comparator<ProSentenceRole> {
    override fun compare(a: ProSentenceRole, b: ProSentenceRole): Int {
        // compareValues places a null wire before any non-null one.
        return compareValues(a.wire, b.wire)
    }

}

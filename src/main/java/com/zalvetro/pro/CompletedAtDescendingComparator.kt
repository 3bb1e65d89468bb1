/*
 * Orders JSON objects newest first by their completedAtEpochMs field; a missing or non-numeric
 * field makes getLong throw.
 */
package com.zalvetro.pro

import java.util.Comparator

import org.json.JSONObject

private class CompletedAtDescendingComparator : Comparator<JSONObject> {
    override fun compare(a: JSONObject, b: JSONObject): Int {
        return compareValues(
            b.getLong("completedAtEpochMs"),
            a.getLong("completedAtEpochMs"),
        )
    }
}

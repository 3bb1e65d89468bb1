/*
 * Orders event envelopes oldest first by parsing their ISO-8601 at field; a missing or malformed
 * value throws.
 */
package com.zalvetro.pro

import java.time.Instant
import java.util.Comparator

import org.json.JSONObject

private class ProPracticeProgressAtComparator : Comparator<JSONObject> {
    override fun compare(a: JSONObject, b: JSONObject): Int {
        return compareValues(Instant.parse(a.getString("at")), Instant.parse(b.getString("at")))
    }
}

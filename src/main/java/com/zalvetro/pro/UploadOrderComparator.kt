/*
 * Orders event JSON objects ascending by the upload-order value that the given
 * ProPracticeMetadataSync computes for each.
 */
package com.zalvetro.pro

import java.util.Comparator

import org.json.JSONObject

private class UploadOrderComparator(
    private val sync: ProPracticeMetadataSync,
) : Comparator<JSONObject> {
    override fun compare(a: JSONObject, b: JSONObject): Int {
        return compareValues(sync.uploadOrder(a), sync.uploadOrder(b))
    }
}

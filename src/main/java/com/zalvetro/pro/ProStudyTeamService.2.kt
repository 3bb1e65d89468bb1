package com.zalvetro.pro

import org.json.JSONArray
import org.json.JSONObject

/**
 * Null slots in the array are dropped rather than returned.
 */
private fun JSONArray?.objects(): List<JSONObject> =
    if (this == null) emptyList() else (0 until length()).map { optJSONObject(it) }.filterNotNull()

/**
 * A missing key, a blank value and the literal text "null" all read as absent.
 */
private fun JSONObject.nullableString(key: String): String? =
    optString(key).takeIf { it.isNotBlank() && it != "null" }

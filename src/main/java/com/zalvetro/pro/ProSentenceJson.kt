package com.zalvetro.pro

import org.json.JSONArray
import org.json.JSONObject

// JSON readers of the sentence-breakdown content and its saved progress.

internal fun <T> JSONArray.sentenceObjects(transform: (JSONObject) -> T): List<T> =
    List(length()) { transform(getJSONObject(it)) }

internal fun JSONArray.sentenceStrings(): List<String> = List(length()) { getString(it) }

/** An absent key or JSON null gives null; any other value is read as text. */
internal fun JSONObject.sentenceNullable(key: String): String? = if (isNull(key)) null else getString(key)

/*
 * Stores Pro mock exam history entries as JSON archive rows and reads them back. Each entry keeps
 * its answers as a JSON array string, which is decoded into ProExamAnswerSnapshot rows.
 * archiveJson and decodeProExamHistory use the same keys, and optional fields left out on write
 * come back as null through archiveInt and archiveText.
 */
package com.zalvetro.pro

import org.json.JSONArray
import org.json.JSONObject

/** JSON archive encoding and decoding for Pro exam history. */
internal fun ProMockHistoryEntry.answerSnapshots(): List<ProExamAnswerSnapshot> = runCatching {
    // A null answersJson gives an empty list, and any malformed row makes the whole result empty
    // rather than partial.
    val arr = JSONArray(answersJson ?: "[]")
    (0 until arr.length()).map { i -> ProExamAnswerSnapshot.decode(arr.getJSONObject(i)) }
}.getOrDefault(emptyList())

internal fun ProMockHistoryEntry.archiveJson(): JSONObject = JSONObject().apply {
    put("id", id)
    put("profileKey", profileKey)
    put("displayNameZh", displayNameZh)
    put("completedAtEpochMs", completedAtEpochMs)
    put("questionCount", questionCount)
    put("correctCount", correctCount)
    put("mistakeCount", mistakeCount)
    put("usedSeconds", usedSeconds)
    put("passed", passed)
    // Null optional fields are left out entirely, and because isNull reports a missing key as
    // null, decoding still restores them as null.
    answersJson?.let { put("answersJson", it) }
    maxErrors?.let { put("maxErrors", it) }
    durationSeconds?.let { put("durationSeconds", it) }
    profileVersion?.let { put("profileVersion", it) }
}

internal fun decodeProExamHistory(row: JSONObject): ProMockHistoryEntry = ProMockHistoryEntry(
    id = row.getString("id"),
    profileKey = row.getString("profileKey"),
    displayNameZh = row.getString("displayNameZh"),
    completedAtEpochMs = row.getLong("completedAtEpochMs"),
    questionCount = row.getInt("questionCount"),
    correctCount = row.getInt("correctCount"),
    mistakeCount = row.getInt("mistakeCount"),
    usedSeconds = row.getInt("usedSeconds"),
    passed = row.getBoolean("passed"),
    answersJson = row.archiveText("answersJson"),
    maxErrors = row.archiveInt("maxErrors"),
    durationSeconds = row.archiveInt("durationSeconds"),
    profileVersion = row.archiveInt("profileVersion"),
)

private fun JSONObject.archiveInt(key: String): Int? = if (isNull(key)) null else getInt(key)

/**
 * Blank text maps to null, just as JSON null or a missing key does.
 */
internal fun JSONObject.archiveText(key: String): String? = if (isNull(key)) null else optString(key).takeIf { it.isNotBlank() }

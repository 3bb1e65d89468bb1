/*
 * Keeps direction records as a JSON array string: read parses it leniently, and append rebuilds
 * the string with one more record.
 */
package com.zalvetro.pro

import org.json.JSONArray

object ProDirectionRecords {
    fun read(raw: String): List<ProDirectionRecord> {
        // Input that fails to parse becomes an empty array, so read returns an empty list instead
        // of throwing.
        val array = runCatching { JSONArray(raw) }.getOrDefault(JSONArray())
        val unique = linkedSetOf<String>()
        return (0 until array.length())
            .mapNotNull { index ->
                runCatching {
                    val json = array.getJSONObject(index)
                    ProDirectionRecord(
                        json.getString("id"),
                        json.getInt("prompt"),
                        json.getString("expected"),
                        json.getString("selected"),
                        json.getLong("responseMillis"),
                        json.getLong("at"),
                        if (json.has("expectedTruth")) json.getBoolean("expectedTruth") else null,
                        if (json.has("selectedTruth")) json.getBoolean("selectedTruth") else null,
                        json.optString("promptType").ifEmpty { null }
                    )
                }.getOrNull()
            }
            .filter { it.valid && unique.add(it.id) }
    }

    fun append(raw: String, record: ProDirectionRecord): String {
        // An invalid or already-present record returns raw untouched, even if raw itself failed to
        // parse.
        if (!record.valid) return raw
        val current = read(raw)
        if (current.any { it.id == record.id }) return raw
        // The string is rebuilt from read's output, so entries read dropped are also gone from the
        // result.
        return JSONArray(current.plus(record).map { it.json() }).toString()
    }
}

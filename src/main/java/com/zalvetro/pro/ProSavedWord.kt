/*
 * Holds one saved word with its meaning, note, category, save time and optional source question.
 * It converts the word to and from a JSON string, and decode returns null instead of throwing on
 * bad input.
 */
package com.zalvetro.pro

import org.json.JSONObject

data class ProSavedWord(
    val key: String,
    val word: String,
    val meaning: String,
    val note: String,
    val category: String,
    val savedAt: Long,
    val source: ProSavedWordSource?,
) {
    fun encode(): String = JSONObject().apply {
        put("key", key)
        put("word", word)
        put("meaning", meaning)
        put("note", note)
        put("category", category)
        put("savedAt", savedAt)
        put("source", source?.toJson())
    }.toString()

    companion object {
        // Returns null for null input, malformed JSON, a missing or blank key or word, or a source
        // object that lacks required fields. Absent text fields become empty strings and an absent
        // savedAt becomes 0.
        fun decode(raw: String?): ProSavedWord? = raw?.let {
            runCatching {
                val json = JSONObject(it)
                val key = json.getString("key")
                val word = json.getString("word")
                require(key.isNotBlank())
                require(word.isNotBlank())
                ProSavedWord(
                    key = key,
                    word = word,
                    meaning = json.optString("meaning"),
                    note = json.optString("note"),
                    category = json.optString("category"),
                    savedAt = json.optLong("savedAt"),
                    source = json.optJSONObject("source")?.let { source ->
                        ProSavedWordSource.decode(source)
                    },
                )
            }.getOrNull()
        }
    }
}

/*
 * Represents one stored AI chat message and converts it to and from JSON. decode accepts only an
 * object with exactly the six fields, each of the expected kind. It then requires valid(), so a
 * decoded record passes the same checks as one built in code.
 */
package com.zalvetro.pro

import java.util.UUID
import org.json.JSONObject

data class ProAIChatRecord(
    val id: String,
    val scope: String,
    val role: String,
    val text: String,
    val at: Long,
    val hasImage: Boolean,
) {
    fun json(): JSONObject = JSONObject()
        .put("id", id)
        .put("scope", scope)
        .put("role", role)
        .put("text", text)
        .put("at", at)
        .put("hasImage", hasImage)

    /**
     * The id must round-trip through UUID, so only canonical lowercase form passes. Blank text is
     * allowed only for a user message with an image, and at may be at most five minutes ahead of
     * the clock.
     */
    fun valid(): Boolean = runCatching { UUID.fromString(id).toString() == id }.getOrDefault(false) &&
        ProAIChatSync.validScope(scope) &&
        role in listOf("user", "assistant") &&
        text.codePointCount(0, text.length) <= 12000 &&
        (text.isNotBlank() || role == "user" && hasImage) &&
        at > 0 &&
        at <= System.currentTimeMillis() + 300_000

    companion object {
        fun decode(value: JSONObject): ProAIChatRecord {
            require(value.keys().asSequence().toSet() ==
                setOf("id", "scope", "role", "text", "at", "hasImage")
            )
            // at must be integral, so 1.5 fails because getLong gives 1; hasImage must be a real
            // boolean.
            require(value["at"] is Number && value.getDouble("at") == value.getLong("at").toDouble() &&
                value["hasImage"] is Boolean
            )
            val record = ProAIChatRecord(
                id = value.getString("id"),
                scope = value.getString("scope"),
                role = value.getString("role"),
                text = value.getString("text"),
                at = value.getLong("at"),
                hasImage = value.getBoolean("hasImage"),
            )
            // Each require throws IllegalArgumentException on failure.
            require(record.valid())
            return record
        }
    }
}

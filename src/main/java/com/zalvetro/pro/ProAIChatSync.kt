/*
 * Keeps AI chat records in shared preferences as one JSON array per learning goal, and drops any
 * record older than seven days or not later than that goal's reset marker. merged unions records
 * by id and caps each scope, read filters stored rows, and merge combines them and writes the
 * result. capture copies question-teacher history whose keys start with the context owner and a
 * goal into this store, then returns every readable record as a versioned payload. record and
 * identity parse such payloads back.
 */
package com.zalvetro.pro

import android.content.Context
import java.time.Instant
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object ProAIChatSync {
    const val prefsName = "pro_ai_chat"
    /**
     * Seven days in milliseconds: 7·24·60·60·1000 = 604,800,000.
     */
    const val retention = 7L * 24 * 60 * 60 * 1000

    /**
     * A name-based UUID, so the same legacy entry gets the same id on every capture and merging it
     * again adds no duplicate.
     */
    fun legacyId(historyKey: String, text: String, fromUser: Boolean, at: Long) =
        UUID.nameUUIDFromBytes("$historyKey|$at|$fromUser|$text".toByteArray(Charsets.UTF_8)).toString()
    /**
     * Accepts "general", or 1–8 digits with an optional "CAP_KB:" prefix, followed by "|" and 64
     * lowercase hex characters.
     */
    fun validScope(scope: String) =
        scope == "general" || Regex("^(?:[0-9]{1,8}|CAP_KB:[0-9]{1,8})\\|[a-f0-9]{64}$").matches(scope)
    /**
     * With limit 3, the third field keeps any later pipes: "o|G|12|ab…" gives "12|ab…". An invalid
     * or missing field gives null.
     */
    fun historyScope(key: String) = key.split('|', limit = 3).getOrNull(2)?.takeIf(::validScope)

    // Keeps at most the 80 newest records of each scope.
    fun merged(local: List<ProAIChatRecord>, incoming: List<ProAIChatRecord>): List<ProAIChatRecord> {
        val byId = linkedMapOf<String, ProAIChatRecord>()
        for (row in local + incoming) {
            require(row.valid())
            val old = byId[row.id]
            // A repeated id collapses only when the records are equal. Differing records throw, as
            // does any invalid row.
            require(old == null || old == row) { "conflicting_chat_id" }
            byId[row.id] = row
        }
        // Sorting by time and then id fixes the order of ties, so takeLast(80) keeps the newest 80
        // records of each scope.
        return byId.values.groupBy { it.scope }.flatMap { (_, rows) ->
            rows.sortedWith(compareBy(ProAIChatRecord::at, ProAIChatRecord::id)).takeLast(80)
        }.sortedWith(compareBy(ProAIChatRecord::at, ProAIChatRecord::id))
    }

    fun allowed(record: ProAIChatRecord, goal: String, context: Context): Boolean {
        if (!record.valid() || record.at < System.currentTimeMillis() - retention) return false
        val marker = ProLearningResetMarker.decode(
            context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
                .getString(ProLearningResetMarker.key(goal), null)
        )
        // A record must be strictly newer than the marker's instant. Without a marker, only the
        // age check applies.
        return marker == null || record.at > Instant.parse(marker.at).toEpochMilli()
    }

    fun read(goal: String, context: Context): List<ProAIChatRecord> {
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val array = JSONArray(prefs.getString(goal, "[]")!!)
        return (0 until array.length()).map { ProAIChatRecord.decode(array.getJSONObject(it)) }
            .filter { allowed(it, goal, context) }
    }

    fun merge(incoming: List<ProAIChatRecord>, goal: String, context: Context) {
        require(goal in selectableLearningGoals.map(ProTrack::name))
        require(incoming.all(ProAIChatRecord::valid))
        // Because stored rows pass through read, expired rows are dropped on each write.
        val value = JSONArray(merged(read(goal, context), incoming.filter { allowed(it, goal, context) })
            .map(ProAIChatRecord::json)).toString()
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // The write is skipped when the value is unchanged. A failed commit makes check throw.
        check(prefs.getString(goal, null) == value || prefs.edit().putString(goal, value).commit())
    }

    fun record(payload: JSONObject): ProAIChatRecord {
        require(payload.optString("kind") == "chat" && payload.optInt("version") == 1)
        return ProAIChatRecord.decode(JSONObject(payload.getString("text")))
    }

    fun identity(payload: JSONObject): String? =
        runCatching { "${payload.getString("goal")}|${record(payload).id}" }.getOrNull()

    fun payload(row: ProAIChatRecord, goal: String): JSONObject =
        JSONObject()
            .put("kind", "chat")
            .put("goal", goal)
            .put("version", 1)
            .put("text", ProStudyToolSync.canonical(row.json()))

    fun capture(context: Context): List<JSONObject> {
        val owner = (context as? ProLearningContext)?.owner ?: return emptyList()
        val prefs = context.getSharedPreferences("pro_question_teacher", Context.MODE_PRIVATE)
        val result = mutableListOf<JSONObject>()
        for (goal in selectableLearningGoals.map(ProTrack::name)) {
            for ((key, rawValue) in prefs.all) {
                if (key.startsWith("$owner|$goal|")) {
                    // A matching key with a bad scope throws and aborts the whole capture.
                    val scope = checkNotNull(historyScope(key)) { "invalid_chat_scope" }
                    val raw = rawValue as String
                    val array = JSONArray(raw)
                    val rows = (0 until array.length()).map { index ->
                        val item = array.getJSONObject(index)
                        val text = item.getString("text")
                        val fromUser = item.getBoolean("fromUser")
                        val at = item.getLong("createdAt")
                        // A missing or blank id falls back to the derived legacy id.
                        val id = item.optString("id").takeIf(String::isNotBlank)
                            ?: legacyId(key, text, fromUser, at)
                        val role = if (fromUser) "user" else "assistant"
                        ProAIChatRecord(id, scope, role, text, at, item.optBoolean("hasImage"))
                    }
                    merge(rows, goal, context)
                }
            }
            // Runs after all keys of this goal are merged, so the payloads cover both stored and
            // captured records.
            result += read(goal, context).map { payload(it, goal) }
        }
        return result
    }
}

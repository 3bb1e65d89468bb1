/*
 * Turns locally stored practice progress into sync packets and merges incoming packets back into
 * the same shared preferences. capture reads stored answer rows, confidence marks, learning-day
 * lists and legacy day buckets and wraps each in a versioned tool packet, and apply validates one
 * incoming packet and merges it into the matching preference key. seed runs once per goal to turn
 * old per-day totals into legacy buckets, measured against the native answer events. restoredDays
 * later joins those buckets with the native event counts and the local day map for display. Rows
 * without a stored syncID get one derived from their content.
 */
package com.zalvetro.pro

import android.content.Context
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object ProPracticeMetadataSync {
    /**
     * Only these tool names are captured, ordered, stamped or applied; apply throws
     * IllegalStateException for any other tool.
     */
    val tools = setOf("practice_answer", "practice_confidence", "learning_days", "legacy_day")
    fun isPayload(p: JSONObject) = tools.contains(ProStudyToolSync.envelope(p)?.optString("tool"))
    /**
     * Sorts events for upload: resets first, then learning days, legacy days and non-tool events,
     * then answers, then confidence, because mergeEvidence drops a confidence update whose answer
     * row is not yet stored.
     */
    fun uploadOrder(event: JSONObject): Int {
        val pay = event.getJSONObject("payload")
        if (pay.optString("kind") == "reset") return 0
        return when (ProStudyToolSync.envelope(pay)?.optString("tool")) { "practice_answer" -> 2; "practice_confidence" -> 3; else -> 1 }
    }
    /**
     * Normalized answer value: the stored "id" is published as "questionId", and assistance fields
     * are copied only when present. Confidence is left out, so answer comparisons ignore it.
     */
    fun answerValue(row: JSONObject): JSONObject = JSONObject().put("questionId", row.getString("id")).put("signature", row.getString("signature")).put("correct", row.getBoolean("correct")).put("strict", row.getBoolean("strict")).put("at", row.getLong("at")).also { if (row.has("assisted")) it.put("assisted", row.getBoolean("assisted")); if (row.has("assistanceMode")) it.put("assistanceMode", row.getString("assistanceMode")) }
    /**
     * Returns deep copies of the rows, each with a syncID; the input array is not changed.
     */
    fun identified(rows: JSONArray, goal: String): List<JSONObject> {
        val seen = mutableMapOf<String, Int>(); val out = mutableListOf<JSONObject>()
        for (i in 0 until rows.length()) {
            val row = JSONObject(rows.getJSONObject(i).toString()); val base = ProStudyToolSync.canonical(answerValue(row)); val occurrence = seen.getOrDefault(base, 0); seen[base] = occurrence + 1
            // A row without a syncID gets the SHA-256 hex of goal, normalized answer and
            // occurrence count. Two identical rows get occurrence 0 and 1, so they get distinct
            // keys, and the same stored order always yields the same keys.
            if (!row.has("syncID")) row.put("syncID", "legacy:" + java.security.MessageDigest.getInstance("SHA-256").digest("$goal|$base|$occurrence".toByteArray()).joinToString("") { "%02x".format(it) })
            out.add(row)
        }
        return out
    }
    /**
     * The key and value travel inside "text" as canonical JSON, which is what
     * ProStudyToolSync.envelope reads back.
     */
    fun packet(goal: String, tool: String, key: String, value: Any): JSONObject = JSONObject().put("kind", "tool").put("goal", goal).put("version", 1).put("text", ProStudyToolSync.canonical(JSONObject().put("tool", tool).put("key", key).put("value", value)))
    fun legacyKey(goal: String) = "practice_meta.legacy_days.v1.$goal"
    fun seededKey(goal: String) = "practice_meta.legacy_seeded.v1.$goal"
    /**
     * Sorting before hashing makes the digest independent of id order; an empty list still yields
     * a hash.
     */
    fun digest(ids: List<String>): String = java.security.MessageDigest.getInstance("SHA-256").digest(ids.sorted().joinToString("|").toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * Returns null for non-tool or unknown payloads. Confidence uses its "updated" field, the
     * other tools use "at".
     */
    fun timestamp(payload: JSONObject): String? {
        val env = ProStudyToolSync.envelope(payload) ?: return null
        val tool = env.optString("tool")
        if (tool !in tools) return null
        val stamp = env.getJSONObject("value").optLong(if (tool == "practice_confidence") "updated" else "at")
        if (stamp > 0L) return Instant.ofEpochMilli(stamp).toString()
        // A confidence packet without a stamp gets a fixed early instant, so any later stamped
        // change on another device wins.
        if (tool == "practice_confidence") return "2000-01-01T00:00:00Z"
        // Other tools without a stamp, such as learning days, are stamped with the current time.
        return Instant.ofEpochMilli(System.currentTimeMillis()).toString()
    }

    /**
     * Builds one packet per answer row, per valid confidence mark, per non-empty learning-day list
     * and per legacy day, goal by goal. Nothing is written back.
     */
    fun capture(context: Context): List<JSONObject> {
        val prefs = context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
        val out = mutableListOf<JSONObject>()
        for (track in selectableLearningGoals) {
            val goal = track.name
            if (track != ProTrack.CAP_KB) {
                // CAP_KB keeps no answer rows here. syncIDs of legacy rows are recomputed on each
                // capture rather than stored.
                for (row in identified(JSONArray(prefs.getString("recent_answers.v1.$goal", null) ?: "[]"), goal)) {
                    val sync = row.getString("syncID"); out.add(packet(goal, "practice_answer", sync, answerValue(row)))
                    if (row.optString("confidence") in setOf("certain", "guessed", "uncertain")) out.add(packet(goal, "practice_confidence", sync, JSONObject().put("confidence", row.getString("confidence")).put("updated", row.optLong("confidenceUpdatedAt"))))
                }
            }
            val days = if (track == ProTrack.CAP_KB) ProCapProgress(prefs.getString("cap_kb.v1", null)).learningDays else prefs.getString("daily_learning_days.v1.$goal", null)?.let(::JSONObject)
            // An absent day list, or one with an empty dateKeys array, produces no packet.
            if (days?.getJSONArray("dateKeys")?.length() ?: 0 > 0) out.add(packet(goal, "learning_days", "days", days!!))
            val legacy = JSONObject(prefs.getString(legacyKey(goal), "{}")!!)
            // Legacy days are emitted in sorted key order so repeated captures produce the same
            // packet sequence.
            for (day in legacy.keys().asSequence().sorted()) out.add(packet(goal, "legacy_day", day, legacy.get(day)))
        }
        return out
    }

    /**
     * Merges one answer or confidence packet into the stored answer rows and returns the new
     * array.
     */
    fun mergeEvidence(raw: JSONArray, goal: String, tool: String, key: String, v: JSONObject, at: String): JSONArray {
        val rows = identified(raw, goal).toMutableList()
        val existing = rows.firstOrNull { it.getString("syncID") == key }
        if (tool == "practice_answer") {
            // Replaying the same answer is a no-op; the same syncID with different content throws
            // IllegalArgumentException.
            if (existing != null) require(ProStudyToolSync.canonical(answerValue(existing)) == ProStudyToolSync.canonical(v))
            else rows.add(JSONObject(v.toString()).also { it.put("id", it.getString("questionId")); it.remove("questionId"); it.put("syncID", key) })
        } else {
            // A confidence packet for an unknown row is dropped, and the rows come back with their
            // derived syncIDs but unsorted.
            if (existing == null) return JSONArray(rows)
            // A missing "updated" falls back to the apply time, for example the fixed early
            // instant when apply got a null time.
            val updated = v.optLong("updated").takeIf { it > 0 } ?: Instant.parse(at).toEpochMilli(); require(v.getString("confidence") in setOf("certain", "guessed", "uncertain"))
            // Last writer wins; on equal stamps the incoming confidence replaces the stored one.
            if (existing.optLong("confidenceUpdatedAt") <= updated) existing.put("confidence", v.getString("confidence")).put("confidenceUpdatedAt", updated)
        }
        // Rows are ordered by answer time, then syncID, and only the 2000 newest are kept.
        return JSONArray(rows.sortedWith(compareBy<JSONObject> { it.getLong("at") }.thenBy { it.getString("syncID") }).takeLast(2000))
    }

    /**
     * Validates an incoming learning-day list and unions it with the stored one.
     */
    fun mergeDays(old: JSONObject?, incoming: JSONObject): JSONObject {
        val incomingKeys = incoming.getJSONArray("dateKeys"); val planDay = incoming.getInt("newcomerPlanDay")
        val keys = (0 until incomingKeys.length()).map { incomingKeys.getString(it) }
        // Incoming lists may hold at most 180 unique keys, with a plan day from 1 to 6; a
        // violation throws IllegalArgumentException.
        require(keys.size <= 180 && keys.toSet().size == keys.size && planDay >= 1 && planDay < 7)
        // Each incoming key must parse as an ISO date or DateTimeParseException is thrown; stored
        // keys are not checked.
        keys.forEach { LocalDate.parse(it) }
        val oldKeys = old?.optJSONArray("dateKeys") ?: JSONArray()
        // ISO dates sort chronologically as strings, so takeLast keeps the 180 latest: 179 stored
        // plus 5 new drops the 4 oldest.
        val merged = ((0 until oldKeys.length()).map { oldKeys.getString(it) } + keys).distinct().sorted().takeLast(180)
        // The plan day never moves backwards; a stored list without one counts as day 1.
        return JSONObject().put("dateKeys", JSONArray(merged)).put("newcomerPlanDay", maxOf(old?.optInt("newcomerPlanDay", 1) ?: 1, planDay))
    }

    /**
     * Applies one received packet; any validation failure or failed commit throws and leaves the
     * preference unchanged.
     */
    fun apply(p: JSONObject, context: Context, at: String?) {
        val env = requireNotNull(ProStudyToolSync.envelope(p)); val goal = p.getString("goal"); val tool = env.getString("tool"); val key = env.getString("key"); val value = env.getJSONObject("value")
        if (tool !in tools) throw IllegalStateException("unsupported_metadata")
        val prefs = context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
        if (tool == "practice_answer" || tool == "practice_confidence") {
            require(goal != "CAP_KB"); val keyName = "recent_answers.v1.$goal"; val editor = prefs.edit(); val rows = JSONArray(prefs.getString(keyName, null) ?: "[]")
            // commit is synchronous, and check turns a failed write into IllegalStateException.
            check(editor.putString(keyName, mergeEvidence(rows, goal, tool, key, value, at ?: "2000-01-01T00:00:00Z").toString()).commit()); return
        }
        // A learning_days packet with any other key falls through to the legacy_day check below
        // and fails there.
        if (tool == "learning_days" && key == "days") {
            if (goal == "CAP_KB") { val progress = ProCapProgress(prefs.getString("cap_kb.v1", null)); progress.learningDays = mergeDays(progress.learningDays, value); check(prefs.edit().putString("cap_kb.v1", progress.json()).commit()); return }
            val keyName = "daily_learning_days.v1.$goal"; val local = prefs.getString(keyName, null)?.let(::JSONObject); check(prefs.edit().putString(keyName, mergeDays(local, value).toString()).commit()); return
        }
        // A legacy day must be keyed "source|date" from its own fields, with 0 ≤ correct ≤ total,
        // a known mode and a parseable date.
        require(tool == "legacy_day" && key == "${value.getString("source")}|${value.getString("date")}" && value.getInt("total") >= 0 && value.getInt("correct") in 0..value.getInt("total") && value.getString("mode") in setOf("residual", "opaque")); java.time.LocalDate.parse(value.getString("date"))
        val keyName = legacyKey(goal); val editor = prefs.edit(); val merged = JSONObject(prefs.getString(keyName, null) ?: "{}")
        // Legacy buckets are write-once: a duplicate must match exactly, otherwise
        // IllegalArgumentException.
        if (merged.has(key)) require(ProStudyToolSync.canonical(merged.get(key)) == ProStudyToolSync.canonical(value)) else merged.put(key, value)
        check(editor.putString(keyName, merged.toString()).commit())
    }

    /**
     * Counts canonical answers per local day as (total, correct).
     */
    fun canonicalDays(events: JSONArray, goal: String): Map<String, Pair<Int, Int>> {
        val out = mutableMapOf<String, Pair<Int, Int>>()
        canonicalEvents(events, goal).forEach {
            // Days follow the device's current time zone, so the same events can fall on different
            // days after a zone change.
            val day = Instant.parse(it.getString("at")).atZone(ZoneId.systemDefault()).toLocalDate().toString()
            val old = out[day] ?: (0 to 0); out[day] = old.first + 1 to old.second + if (it.getJSONObject("payload").getBoolean("correct")) 1 else 0
        }
        return out
    }

    /**
     * Keeps answer events of this goal that carry a correct flag and no rejection, keeping the
     * first of each repeated id.
     */
    fun canonicalEvents(events: JSONArray, goal: String): List<JSONObject> {
        val seen = mutableSetOf<String>(); val out = mutableListOf<JSONObject>()
        for (i in 0 until events.length()) {
            val payload = events.getJSONObject(i).getJSONObject("payload")
            if (payload.optString("goal") != goal || payload.optString("kind") != "answer" || !payload.has("correct") || events.getJSONObject(i).has("rejection")) continue
            val id = events.getJSONObject(i).getString("id"); if (seen.add(id)) out.add(events.getJSONObject(i))
        }
        return out
    }

    /**
     * Converts old "day.<goal>.<date>" totals into legacy buckets once per goal; all writes go
     * through one editor and one commit, so buckets and seeded flags are stored together.
     */
    fun seed(context: Context) {
        val prefs = context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
        // A source id created on first run is kept and used to key the buckets of this install.
        val source = prefs.getString("practice_meta.source.v1", null) ?: UUID.randomUUID().toString(); val editor = prefs.edit().putString("practice_meta.source.v1", source)
        val events = JSONArray(prefs.getString("native.events", "[]")!!)
        for (track in selectableLearningGoals) {
            // CAP_KB is marked seeded without building buckets.
            val goal = track.name; if (prefs.getBoolean(seededKey(goal), false)) continue; if (track == ProTrack.CAP_KB) { editor.putBoolean(seededKey(goal), true); continue }
            val canonical = canonicalDays(events, goal); val merged = JSONObject(); val all = prefs.all
            // Legacy day totals beyond the native events are kept as a residual bucket; days that cannot be split are stored whole as opaque.
            all.forEach { (name, raw) ->
                if (!name.startsWith("day.$goal.")) return@forEach; val date = name.removePrefix("day.$goal."); val legacy = JSONObject(raw as String); val total = legacy.getInt("total"); if (total <= 0) return@forEach; val correct = legacy.getInt("correct"); val native = canonical[date] ?: (0 to 0)
                // An answer on that day without a correct flag is not counted natively, so the
                // legacy total cannot be split.
                val nativeGrew = events.let { rows -> (0 until rows.length()).any { val x = rows.getJSONObject(it); val p = x.getJSONObject("payload"); p.optString("goal") == goal && p.optString("kind") == "answer" && !p.has("correct") && java.time.Instant.parse(x.getString("at")).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString() == date } }
                val residualTotal = total - native.first; val residualCorrect = correct - native.second
                // Example: legacy 10/7 against native 6/4 leaves a 4/3 residual; legacy 5/5
                // against native 6/4 gives a negative residual, so the whole day is stored as
                // opaque.
                val unmapped = nativeGrew || residualTotal < 0 || residualCorrect < 0 || residualCorrect > residualTotal
                // A day that native events fully cover gets no bucket.
                if (!unmapped && residualTotal <= 0) return@forEach
                // The native counts and id digest at seed time let mergedDays rebuild the legacy
                // total and see whether native events changed since.
                merged.put("$source|$date", JSONObject().put("source", source).put("date", date).put("total", if (unmapped) total else residualTotal).put("correct", if (unmapped) correct.coerceIn(0, total) else residualCorrect).put("mode", if (unmapped) "opaque" else "residual").put("at", System.currentTimeMillis()).put("nativeTotal", native.first).put("nativeCorrect", native.second).put("nativeDigest", digest(canonicalEvents(events, goal).filter { java.time.Instant.parse(it.getString("at")).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString() == date }.map { it.getString("id") })))
            }
            if (merged.length() > 0) editor.putString(legacyKey(goal), merged.toString())
            editor.putBoolean(seededKey(goal), true)
        }
        check(editor.commit())
    }

    /**
     * Overrides the local entry of each day that has legacy buckets with the best reconstructed
     * count; other days keep their local values.
     */
    fun mergedDays(local: Map<String, JSONObject>, canonical: Map<String, Pair<Int, Int>>, legacy: JSONObject, events: List<JSONObject>? = null): Map<String, JSONObject> {
        val out = local.mapValues { JSONObject(it.value.toString()) }.toMutableMap()
        legacy.keys().asSequence().map { legacy.getJSONObject(it) }.groupBy { it.getString("date") }.forEach { (day, buckets) ->
            val native = canonical[day] ?: (0 to 0)
            val candidates = buckets.map { bucket ->
                val residual = bucket.getString("mode") == "residual"
                // With events given, only canonical events of that day up to the bucket's creation
                // time are counted; otherwise the day's full native counts are used and the digest
                // check is skipped.
                val afterCorrupt = events?.filter { java.time.Instant.parse(it.getString("at")).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString() == day && java.time.Instant.parse(it.getString("at")).toEpochMilli() <= bucket.getLong("at") }
                val residualGoodToday = if (afterCorrupt != null) afterCorrupt.size else native.first
                val todayCorrect = if (afterCorrupt != null) afterCorrupt.count { it.getJSONObject("payload").getBoolean("correct") } else native.second
                val nativeChanged = if (afterCorrupt != null) digest(afterCorrupt.map { it.getString("id") }) != bucket.optString("nativeDigest") else true
                val total = bucket.getInt("total") + if (residual) bucket.optInt("nativeTotal") else 0
                val correct = bucket.getInt("correct") + if (residual) bucket.optInt("nativeCorrect") else 0
                // Example: residual 4/3 seeded over native 6/4 rebuilds 10/7; if that day now has
                // 8/5 native, the result is max(10,6)+2 = 12 total and 7+1 = 8 correct.
                JSONObject().put("total", maxOf(total, residualGoodToday) + maxOf(0, native.first - residualGoodToday)).put("correct", (if (total < residualGoodToday) todayCorrect else correct) + maxOf(0, native.second - todayCorrect)).put("needsReview", (nativeChanged || !residual) && residualGoodToday > 0 && bucket.getInt("total") > 0)
            }
            // The candidate with the highest total, then highest correct, wins.
            out[day] = candidates.maxWith(compareBy<JSONObject> { it.getInt("total") }.thenBy { it.getInt("correct") })
            // Buckets from more than one source, or any flagged candidate, mark the day for
            // review.
            if (buckets.size > 1 || candidates.any { it.optBoolean("needsReview") }) out[day]?.put("needsReview", true)
        }
        return out
    }

    /**
     * Reads native events and legacy buckets from preferences and passes the canonical events so
     * each bucket is compared with its seed-time state.
     */
    fun restoredDays(local: Map<String, JSONObject>, goal: String, context: Context): Map<String, JSONObject> {
        val prefs = context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
        val events = JSONArray(prefs.getString("native.events", "[]")!!)
        return mergedDays(local, canonicalDays(events, goal), JSONObject(prefs.getString(legacyKey(goal), "{}")!!), canonicalEvents(events, goal))
    }
}

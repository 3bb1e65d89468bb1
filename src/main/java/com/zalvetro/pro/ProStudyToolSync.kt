/*
 * Converts study progress kept in SharedPreferences into versioned "tool" sync payloads, and
 * merges incoming payloads back into local storage. capture walks each selectable goal's
 * preference files and then the shared CAP_KB progress. It wraps every entry in an envelope whose
 * text is the canonical JSON of {tool, key, value}. apply checks that same envelope and writes it
 * back using a merge rule chosen per tool. identity and baselineTime give each payload a stable
 * key and a change time. The previous snapshot passed to capture makes removed set members and
 * cleared values reappear as false or null, so the receiving side drops them. Payloads owned by
 * ProPracticeMetadataSync are handed to it in both directions.
 */
package com.zalvetro.pro

import android.content.Context
import java.time.Instant
import java.time.LocalDate
import java.time.format.DateTimeFormatterBuilder
import org.json.JSONArray
import org.json.JSONObject

object ProStudyToolSync {
    /**
     * Tool names that envelope accepts, including the ones owned by ProPracticeMetadataSync; a
     * payload naming any other tool is rejected.
     */
    val tools = setOf(
        "sentence", "vocabulary", "contrast", "patterns", "preparation", "direction", "direction_clear",
        "keywords", "weak_lesson", "saved_word", "legacy_word", "lesson_quiz", "exam_date", "cap_answer",
        "cap_history", "cap_favorite", "cap_seen", "cap_wrong", "cap_note", "cap_confidence", "guide_field"
    ) + ProPracticeMetadataSync.tools

    // Stable JSON text: object keys are sorted so equal values always serialize identically.
    fun canonical(value: Any?): String = when (value) {
        // JSONObject.NULL is written as the literal null, so a cleared value serializes the same
        // as a Kotlin null.
        null, JSONObject.NULL -> "null"
        is JSONObject -> value.keys().asSequence().toList().sorted().joinToString(",", "{", "}") {
            // Values recurse, so nested objects are sorted too: {"b":1,"a":{"d":2,"c":3}} becomes
            // {"a":{"c":3,"d":2},"b":1}.
            JSONObject.quote(it) + ":" + canonical(value.get(it))
        }
        is JSONArray -> (0 until value.length()).joinToString(",", "[", "]") { canonical(value.get(it)) }
        is String -> JSONObject.quote(value)
        else -> value.toString()
    }

    /**
     * Returns the inner {tool, key, value} object only for a kind "tool", version 1 payload whose
     * text parses, whose tool is known, whose key has 1 to 400 characters and which has a value;
     * otherwise it returns null.
     */
    fun envelope(payload: JSONObject): JSONObject? {
        if (payload.optString("kind") != "tool" || payload.optInt("version") != 1) return null
        // runCatching turns missing or unparseable text into null instead of an exception.
        val tool = runCatching { JSONObject(payload.getString("text")) }.getOrNull() ?: return null
        // has("value") still holds when the value is JSON null, which cleared notes, confidence
        // and exam dates depend on.
        if (tool.optString("tool") !in tools || tool.optString("key").length !in 1..400 ||
            !tool.has("value")
        ) return null
        return tool
    }

    /**
     * The identity has the form goal|tool|key, so two snapshots of the same entry match whatever
     * their values; it is null when the envelope is invalid.
     */
    fun identity(payload: JSONObject): String? = envelope(payload)?.let {
        "${payload.getString("goal")}|${it.getString("tool")}|${it.getString("key")}"
    }

    /**
     * Returns an ISO instant for when the entry last changed; if no time is known it falls back to
     * the fixed 2000-01-01 instant. Metadata payloads use their own timestamp first.
     */
    fun baselineTime(payload: JSONObject): String {
        ProPracticeMetadataSync.timestamp(payload)?.let { return it }
        val tool = envelope(payload) ?: return "2000-01-01T00:00:00Z"
        // The value of a direction_clear payload is already the ISO instant of the clear.
        if (tool.getString("tool") == "direction_clear") return tool.getString("value")
        val value = tool.optJSONObject("value") ?: return "2000-01-01T00:00:00Z"
        // Each tool keeps its epoch-millisecond time under a different field. Sentence stores an
        // ISO string and saved_word nests savedAt inside record, so those two return directly.
        val field = when (tool.getString("tool")) {
            "sentence" -> return value.getString("at")
            "saved_word" -> return Instant.ofEpochMilli(value.getJSONObject("record").getLong("savedAt")).toString()
            "contrast" -> "lastPracticedAt"
            "vocabulary", "legacy_word" -> "updated"
            else -> "at"
        }
        // A contrast value whose lastPracticedAt is 0 yields "1970-01-01T00:00:00Z"; a value
        // without the field yields the fallback instant.
        return value.takeIf { it.has(field) }?.getLong(field)?.let { Instant.ofEpochMilli(it).toString() }
            ?: "2000-01-01T00:00:00Z"
    }

    /**
     * Reads the local guide record stored under "goal.field" and returns its "at" string. Returns
     * null for payloads that are not guide_field, or when ProDrivingGuideFields.field yields null.
     */
    fun guideTimestamp(payload: JSONObject, context: Context): String? {
        val tool = envelope(payload) ?: return null
        if (tool.optString("tool") != "guide_field") return null
        val goal = payload.getString("goal")
        val field = tool.getString("key")
        val raw = context.getSharedPreferences("pro_driving_guide", Context.MODE_PRIVATE).all["$goal.$field"]
        return ProDrivingGuideFields.field(raw, goal, field)?.getString("at")
    }

    /**
     * True only when a local guide edit exists and is strictly later than previousAt; either
     * string failing to parse as an Instant throws.
     */
    fun guideEditedAfter(payload: JSONObject, context: Context, previousAt: String): Boolean =
        guideTimestamp(payload, context)?.let { Instant.parse(it) > Instant.parse(previousAt) } == true

    /**
     * Builds the payload list for the current local state. Each element of previous must hold a
     * "payload" object, and previous is read only for the keys it held. Output order is per goal
     * in selectableLearningGoals order, then CAP_KB, then metadata.
     */
    fun capture(context: Context, previous: JSONArray): List<JSONObject> {
        val output = mutableListOf<JSONObject>()
        // text holds the canonical string, so equal entries give byte-identical payloads.
        fun add(goal: String, tool: String, key: String, value: Any?) =
            output.add(JSONObject().put("kind", "tool")
                .put("goal", goal).put("version", 1)
                .put("text", canonical(JSONObject().put("tool", tool).put("key", key).put("value", value))))
        // Keys this tool had in the previous snapshot, so removed entries are still emitted.
        fun oldKeys(goal: String, tool: String): Set<String> =
            (0 until previous.length()).map { previous.getJSONObject(it).getJSONObject("payload") }
                .filter { it.optString("goal") == goal }.mapNotNull(::envelope)
                .filter { it.optString("tool") == tool }.map { it.getString("key") }.toSet()
        // Emits one boolean per key: present now means true, present only in previous means false.
        // With current {a} and previous {a,b}, it sends a=true and b=false.
        fun bits(goal: String, tool: String, current: Set<String>) {
            for (key in (current + oldKeys(goal, tool)).sorted()) add(goal, tool, key, key in current)
        }
        for (track in selectableLearningGoals) {
            val goal = track.name
            // Each attempt's "at" is reformatted with exactly three fraction digits, so equal
            // instants written in different ISO spellings serialize identically.
            context.getSharedPreferences("pro_sentence_breakdown.$goal", Context.MODE_PRIVATE)
                .getString("snapshot", null)?.let { raw ->
                    ProSentenceSaved.decode(raw).attempts.forEach {
                        add(goal, "sentence", it.token, it.json().put("at",
                            DateTimeFormatterBuilder().appendInstant(3)
                                .toFormatter().format(Instant.ofEpochMilli(Instant.parse(it.at).toEpochMilli()))
                        ))
                    }
                }
            // Both stores keep a JSON map under progress_v1 (an empty map if the entry is
            // missing). Keys are sent in sorted order, and each value is a copy.
            listOf("pro_vocabulary_flash" to "vocabulary", "pro_contrast_pairs" to "contrast").forEach { (name, tool) ->
                val raw = context.getSharedPreferences("$name.$goal", Context.MODE_PRIVATE)
                    .getString("progress_v1", "{}")
                val map = JSONObject(raw!!)
                for (key in map.keys().asSequence().toList().sorted()) {
                    val value = JSONObject(map.getJSONObject(key).toString())
                    // Vocabulary modes are sorted so that their order does not change the payload;
                    // missing modes become an empty array.
                    if (tool == "vocabulary") value.put("modes", JSONArray((0 until value.optJSONArray("modes")?.length().let { if (it == null) 0 else it }).map { value.optJSONArray("modes")!!.getString(it) }.sorted()))
                    add(goal, tool, key, value)
                }
            }
            // Patterns, keywords and weak lessons are plain membership sets, so they go through
            // bits.
            bits(goal, "patterns", context.getSharedPreferences("pro_verified_patterns.$goal", Context.MODE_PRIVATE)
                .getStringSet("mastered_ids", emptySet())!!.toSet())
            bits(goal, "keywords", context.getSharedPreferences("pro_keyword_study.$goal", Context.MODE_PRIVATE)
                .getStringSet("mastered", emptySet())!!.toSet())
            bits(goal, "weak_lesson", context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
                .getStringSet("weak_lesson.$goal", emptySet())!!.toSet())

            val training = context.getSharedPreferences("pro_word_training", Context.MODE_PRIVATE)
            val saved = training.getStringSet("saved.$goal", emptySet())!!.toSet()
            // Keys from previous are included, so a word unsaved since the last snapshot is still
            // sent with saved=false along with its record.
            for (key in (saved + oldKeys(goal, "saved_word")).sorted()) {
                val metadata = training.getString("saved_metadata.$goal.$key", null)
                // Stored metadata that fails to decode throws. Without metadata, a record is
                // rebuilt from the key, the glossary entry whose lowercased italian equals the
                // key, a fixed placeholder text, the track label and saved_at (0 if absent).
                val record = metadata?.let { requireNotNull(ProSavedWord.decode(it)) { "malformed_saved_word" } } ?: ProSavedWord(
                    key, key, languageGlossary.firstOrNull { it.italian.lowercase() == key }?.chinese.orEmpty(),
                    "旧版收藏未保存原题。", track.label,
                    training.getLong("saved_at.$goal.$key", 0), null
                )
                add(goal, "saved_word", key, JSONObject().put("saved", key in saved)
                    .put("record", JSONObject(record.encode())))
            }
            for (kind in listOf("vocabulary", "traps", "directions")) {
                val prefix = "$goal.$kind."
                // Legacy state is spread over four suffixed keys, and a field is collected if any
                // suffix exists. For example, "G.traps.x.level" yields key "traps|x", and the
                // missing parts are sent as defaults.
                training.all.keys.filter { it.startsWith(prefix) && listOf(".level", ".due", ".success", ".updated").any(it::endsWith) }
                    .map { it.removePrefix(prefix).substringBeforeLast('.') }.toSet().sorted().forEach { field ->
                        val base = prefix + field
                        add(goal, "legacy_word", "$kind|$field", JSONObject()
                            .put("level", training.getInt("$base.level", 0))
                            .put("due", training.getLong("$base.due", 0))
                            .put("successDay", training.getString("$base.success", "")!!)
                            .put("updated", training.getLong("$base.updated", 0)))
                    }
            }
            val quizzes = context.getSharedPreferences("pro_lesson_quiz", Context.MODE_PRIVATE).all
            // Quiz entries are stored as "goal|quizKey" with a JSON string value; a non-string
            // value fails the cast.
            for ((raw, value) in quizzes) if (raw.startsWith("$goal|")) add(goal, "lesson_quiz", raw.removePrefix("$goal|"), JSONObject(value as String))

            val planDate = context.getSharedPreferences("pro_study_plan", Context.MODE_PRIVATE).getString("exam_date.$goal", null)
            // Sent when the date is set, or as null when the date was present in previous, so its
            // removal syncs.
            if (planDate != null || "date" in oldKeys(goal, "exam_date")) add(goal, "exam_date", "date", planDate ?: JSONObject.NULL)

            val prep = context.getSharedPreferences("pro_preparation", Context.MODE_PRIVATE)
            // Each text is sent when stored or previously sent; a removed text is sent as an empty
            // string.
            for (key in listOf("journal", "checklist")) if (prep.contains("$goal.$key") || key in oldKeys(goal, "preparation"))
                add(goal, "preparation", key, prep.getString("$goal.$key", "")!!)

            val guide = context.getSharedPreferences("pro_driving_guide", Context.MODE_PRIVATE).all
            for ((raw, value) in guide) if (raw.startsWith("$goal.")) {
                val key = raw.removePrefix("$goal.")
                // Only the guide value is sent. Its edit time comes separately through
                // guideTimestamp and reaches apply as at.
                add(goal, "guide_field", key, requireNotNull(ProDrivingGuideFields.field(value, goal, key)) { "malformed_guide_record" }.get("value"))
            }

            val practice = context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
            val rawRows = practice.getString("direction_records.v1.$goal", "[]")!!
            val rows = ProDirectionRecords.read(rawRows)
            // ProDirectionRecords.read may return fewer rows than the raw array holds; the length
            // check makes capture fail rather than quietly lose records.
            require(JSONArray(rawRows).length() == rows.size) { "malformed_direction_records" }
            // Ids are lowercased, "左" becomes "left" and anything else "right", and a missing
            // promptType defaults to driverInstruction. apply reverses the direction mapping.
            rows.forEach { add(goal, "direction", it.id.lowercase(), it.json()
                .put("id", it.id.lowercase())
                .put("expected", if (it.expected == "左") "left" else "right")
                .put("selected", if (it.selected == "左") "left" else "right")
                .put("promptType", it.promptType ?: "driverInstruction")) }
            practice.getString("direction_clear.v1.$goal", null)?.let { add(goal, "direction_clear", "clear", it) }
        }
        // CAP progress is not split by goal, so all of its payloads use the goal CAP_KB.
        context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE).getString("cap_kb.v1", null)?.let { raw ->
            val cap = ProCapProgress(raw)
            cap.events.forEach {
                val value = it.toString().let(::JSONObject)
                // Null selected, confidence and strict fields are removed, so an absent field and
                // a null field serialize the same way.
                listOf("selected", "confidence", "strict").forEach { field -> if (value.isNull(field)) value.remove(field) }
                add("CAP_KB", "cap_answer", it.getString("session") + "|" + it.getString("id"), value)
            }
            cap.history.forEach { add("CAP_KB", "cap_history", it.id, it.json()) }
            bits("CAP_KB", "cap_favorite", cap.favorites)
            bits("CAP_KB", "cap_seen", cap.seen)
            bits("CAP_KB", "cap_wrong", cap.wrong)
            for ((tool, values) in listOf("cap_note" to cap.notes, "cap_confidence" to cap.confidence))
                // A note or confidence removed since previous is sent as null.
                for (key in (values.keys + oldKeys("CAP_KB", tool)).sorted()) add("CAP_KB", tool, key, values[key] ?: JSONObject.NULL)
        }
        output.addAll(ProPracticeMetadataSync.capture(context))
        return output
    }

    /**
     * Writes one incoming payload into local storage. Each branch checks the value against the
     * key, merges it with stored state and commits synchronously. check(commit()) throws if the
     * write fails. at is used only by guide_field.
     */
    fun apply(payload: JSONObject, context: Context, at: String? = null) {
        if (ProPracticeMetadataSync.isPayload(payload)) return ProPracticeMetadataSync.apply(payload, context, at)
        // An invalid envelope throws here, and so does a goal that is not a selectable goal.
        val tool = requireNotNull(envelope(payload))
        val goal = payload.getString("goal")
        require(selectableLearningGoals.any { it.name == goal })
        val key = tool.getString("key")
        val value = tool.get("value")
        when (tool.getString("tool")) {
            "sentence" -> {
                val attempt = ProSentenceAttempt.decode(value as JSONObject)
                require(attempt.token == key)
                val prefs = context.getSharedPreferences("pro_sentence_breakdown.$goal", Context.MODE_PRIVATE)
                val saved = prefs.getString("snapshot", null)?.let(ProSentenceSaved::decode) ?: ProSentenceSaved()
                // Attempts are append-only: an existing token is never overwritten. The merged
                // list is sorted by time, then by token.
                if (saved.attempts.any { it.token == key }) return
                val merged = (saved.attempts + attempt).sortedWith(compareBy<ProSentenceAttempt> { Instant.parse(it.at) }.thenBy { it.token })
                check(prefs.edit().putString("snapshot", saved.copy(attempts = merged).json()).commit())
            }
            "vocabulary" -> applyMap(context, "pro_vocabulary_flash.$goal", "progress_v1") {
                val remote = value as JSONObject
                // Remote wins when its updated is equal or newer; a local entry without updated
                // counts as 0.
                if (!it.has(key) || it.getJSONObject(key).optLong("updated") <= remote.getLong("updated")) it.put(key, remote)
            }
            "contrast" -> applyMap(context, "pro_contrast_pairs.$goal", "progress_v1") {
                val remote = value as JSONObject
                require(remote.getString("pairId") == key)
                val old = it.optJSONObject(key)
                // A newer lastPracticedAt replaces the entry, and an older one is ignored. Equal
                // times merge the counters by maximum, so attempts of 3 and 5 become 5.
                if (old == null || old.getLong("lastPracticedAt") < remote.getLong("lastPracticedAt"))
                    it.put(key, remote)
                else if (old.getLong("lastPracticedAt") == remote.getLong("lastPracticedAt"))
                    listOf("attempts", "consecutiveMastered", "masteryLevel", "nextReviewAt")
                        .forEach { field -> old.put(field, maxOf(old.getLong(field), remote.getLong(field))) }
            }
            "patterns", "keywords", "weak_lesson" -> {
                // These three set tools differ only in preference file and set key.
                val (file, setKey) = when (tool.getString("tool")) {
                    "patterns" -> "pro_verified_patterns.$goal" to "mastered_ids"
                    "keywords" -> "pro_keyword_study.$goal" to "mastered"
                    else -> "pro_practice_progress" to "weak_lesson.$goal"
                }
                val prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE)
                val values = prefs.getStringSet(setKey, emptySet())!!.toMutableSet()
                // true adds the key and false removes it; any non-Boolean value fails the cast.
                if (value as Boolean) values.add(key) else values.remove(key)
                check(prefs.edit().putStringSet(setKey, values).commit())
            }
            "saved_word" -> {
                val remote = value as JSONObject
                // The record's key must match the payload key. The saved flag, the metadata and
                // saved_at are written in one commit.
                val record = requireNotNull(ProSavedWord.decode(remote.getJSONObject("record").toString()))
                require(record.key == key)
                val prefs = context.getSharedPreferences("pro_word_training", Context.MODE_PRIVATE)
                val saved = prefs.getStringSet("saved.$goal", emptySet())!!.toMutableSet()
                if (remote.getBoolean("saved")) saved.add(key) else saved.remove(key)
                check(prefs.edit().putStringSet("saved.$goal", saved)
                    .putString("saved_metadata.$goal.$key", record.encode())
                    .putLong("saved_at.$goal.$key", record.savedAt).commit())
            }
            "legacy_word" -> {
                // The key must be "kind|field", with kind limited to three names; limit 2 keeps
                // any further '|' inside the field.
                val (kind, field) = key.split('|', limit = 2).also { require(it.size == 2 && it[0] in listOf("vocabulary", "traps", "directions")) }
                val remote = value as JSONObject
                val base = "$goal.$kind.$field"
                val prefs = context.getSharedPreferences("pro_word_training", Context.MODE_PRIVATE)
                // Remote replaces local when its updated is equal or newer, and all four values
                // are written together.
                if (prefs.getLong("$base.updated", 0) <= remote.getLong("updated"))
                    check(prefs.edit()
                        .putInt("$base.level", remote.getInt("level"))
                        .putLong("$base.due", remote.getLong("due"))
                        .putString("$base.success", remote.getString("successDay"))
                        .putLong("$base.updated", remote.getLong("updated")).commit())
            }
            "lesson_quiz" -> {
                val remote = value as JSONObject
                val prefs = context.getSharedPreferences("pro_lesson_quiz", Context.MODE_PRIVATE)
                val raw = "$goal|$key"
                val old = prefs.getString(raw, null)?.let(::JSONObject)
                // An equal or newer quiz "at" wins, and the value is stored in canonical form.
                if (old == null || old.getLong("at") <= remote.getLong("at"))
                    check(prefs.edit().putString(raw, canonical(remote)).commit())
            }
            "exam_date" -> {
                require(key == "date")
                val prefs = context.getSharedPreferences("pro_study_plan", Context.MODE_PRIVATE).edit()
                // Null removes the date; otherwise LocalDate.parse throws on a non-ISO date before
                // anything is written.
                if (value == JSONObject.NULL) prefs.remove("exam_date.$goal")
                else {
                    LocalDate.parse(value as String)
                    prefs.putString("exam_date.$goal", value)
                }
                check(prefs.commit())
            }
            "preparation" -> {
                require(key in listOf("journal", "checklist"))
                // Preparation text has no timestamp, so the last applied value wins.
                check(context.getSharedPreferences("pro_preparation", Context.MODE_PRIVATE).edit()
                    .putString("$goal.$key", value as String).commit())
            }
            "guide_field" -> {
                require(ProDrivingGuideFields.valid(goal, key, value))
                // Without at, the record gets the fixed 2000 instant, so any real local edit
                // compares as newer in guideEditedAfter. Instant.parse rejects a bad at before
                // storing.
                val edited = at ?: "2000-01-01T00:00:00Z"
                Instant.parse(edited)
                val record = JSONObject().put("value", value).put("at", edited)
                check(context.getSharedPreferences("pro_driving_guide", Context.MODE_PRIVATE).edit()
                    .putString("$goal.$key", record.toString()).commit())
            }
            "direction" -> {
                // Works on a copy and reverses the capture mapping: "left" becomes "左" and
                // anything else "右". Reading a one-row array reuses ProDirectionRecords
                // validation, and single throws if read produced no row.
                val normalized = JSONObject((value as JSONObject).toString())
                normalized.put("expected", if (normalized.getString("expected") == "left") "左" else "右")
                    .put("selected", if (normalized.getString("selected") == "left") "左" else "右")
                val row = ProDirectionRecords.read(JSONArray().put(normalized).toString()).single()
                require(row.id.equals(key, ignoreCase = true))
                val prefs = context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
                val rowKey = "direction_records.v1.$goal"
                val clear = prefs.getString("direction_clear.v1.$goal", null)?.let(Instant::parse)
                // Rows answered at or before the local clear time are ignored, so a replayed row
                // cannot bring cleared history back.
                if (clear == null || Instant.ofEpochMilli(row.answeredAtMillis) > clear)
                    check(prefs.edit().putString(rowKey, ProDirectionRecords.append(prefs.getString(rowKey, "[]")!!, row)).commit())
            }
            "direction_clear" -> {
                require(key == "clear")
                val at = value as String
                val cutoff = Instant.parse(at)
                val prefs = context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
                val clearKey = "direction_clear.v1.$goal"
                val oldClear = prefs.getString(clearKey, null)?.let(Instant::parse)
                // Only a newer clear drops the records answered up to its time.
                if (oldClear == null || oldClear <= cutoff) {
                    val rowKey = "direction_records.v1.$goal"
                    // Keeps only rows strictly after the cutoff. With a cutoff of 10:00, rows at
                    // 09:59 and 10:01 leave only the 10:01 row. An equal clear time runs the
                    // filter again.
                    val filtered = ProDirectionRecords.read(prefs.getString(rowKey, "[]")!!).filter {
                        Instant.ofEpochMilli(it.answeredAtMillis) > cutoff
                    }
                    check(prefs.edit().putString(clearKey, at)
                        .putString(rowKey, JSONArray(filtered.map { it.json() }).toString()).commit())
                }
            }
            else -> {
                // Every remaining tool must be a cap_ tool under CAP_KB. The whole progress object
                // is decoded, changed, then rewritten.
                require(tool.getString("tool").startsWith("cap_") && goal == "CAP_KB")
                val prefs = context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
                val progress = ProCapProgress(prefs.getString("cap_kb.v1", null))
                when (tool.getString("tool")) {
                    "cap_answer" -> {
                        val event = value as JSONObject
                        // Answers are identified by session and id. A repeat must match the stored
                        // selected, signature and at, or require throws; only confidence may
                        // change.
                        require(key == event.getString("session") + "|" + event.getString("id"))
                        val existing = progress.events.firstOrNull {
                            it.getString("session") == event.getString("session") && it.getString("id") == event.getString("id")
                        }
                        if (existing == null) progress.events.add(event) else {
                            require(existing.optString("selected", "") == event.optString("selected", "") &&
                                existing.getString("signature") == event.getString("signature") &&
                                existing.getLong("at") == event.getLong("at"))
                            if (!event.isNull("confidence")) existing.put("confidence", event.getString("confidence"))
                            else existing.remove("confidence")
                        }
                        // Events stay ordered by at, then by session followed by id.
                        progress.events.sortWith(
                            compareBy<JSONObject> { it.getLong("at") }.thenBy { it.getString("session") + it.getString("id") })
                    }
                    "cap_history" -> {
                        val row = ProCapHistory.decode(value as JSONObject)
                        require(row.id == key)
                        // History rows are insert-only and kept newest first by at.
                        if (progress.history.none { it.id == key }) {
                            progress.history.add(row)
                            if (progress.history.size > 1) progress.history.sortByDescending { it.at }
                        }
                    }
                    "cap_favorite", "cap_seen", "cap_wrong" -> {
                        val set = when (tool.getString("tool")) {
                            "cap_favorite" -> progress.favorites
                            "cap_seen" -> progress.seen
                            else -> progress.wrong
                        }
                        if (value as Boolean) set.add(key) else set.remove(key)
                    }
                    "cap_note", "cap_confidence" -> {
                        val map = if (tool.getString("tool") == "cap_note") progress.notes else progress.confidence
                        // Null removes the entry; any other value must be a string.
                        if (value == JSONObject.NULL) map.remove(key) else map.put(key, value as String)
                    }
                    else -> error("unsupported_tool")
                }
                // All cap branches share this single commit of the rebuilt progress.
                check(prefs.edit().putString("cap_kb.v1", progress.json()).commit())
            }
        }
    }

    /**
     * Shared read-modify-write: parses the stored map (an empty object if absent), lets update
     * change it, then stores the canonical text.
     */
    private fun applyMap(context: Context, file: String, key: String, update: (JSONObject) -> Unit) {
        val prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE)
        val root = JSONObject(prefs.getString(key, "{}")!!)
        update(root)
        check(prefs.edit().putString(key, canonical(root)).commit())
    }
}

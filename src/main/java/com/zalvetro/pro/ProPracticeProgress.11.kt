package com.zalvetro.pro

import android.content.Context
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject

/**
 * Merges synced practice events into the "practice-progress" preferences file.
 */
class ProPracticeProgress(
    context: Context
) {
    /**
     * Holding the application context avoids keeping an Activity alive.
     */
    private val learningContext = context.applicationContext
        private val prefs = learningContext.getSharedPreferences("practice-progress", Context.MODE_PRIVATE)

internal fun applyNativePage(
        page: JSONObject,
        questions: List<ProQuestion>,
        profiles: List<ProExamProfile>,
        preservePending: Boolean
    ) {
        // Learning resets in the page are applied before any other event is merged.
        val reset = page.getJSONArray("events")
        // This pass covers every version-1 reset in the page, including ids already in
        // native.events, and runs before the snapshot below is taken.
        for (index in 0 until reset.length()) {
            val envelope = reset.getJSONObject(index)
            val event = envelope.getJSONObject("payload")
            if (event.optString("kind") == "reset" && event.optInt("version") == 1) {
                val marker =
                    ProLearningResetMarker.decode(
                        JSONObject()
                            .put("id", envelope.getString("id"))
                            .put("at", envelope.getString("at"))
                            .put("goal", event.getString("goal"))
                            .toString(),
                    )
                if (marker != null) {
                    applyLearningReset(marker, false, questions, profiles)
                }
            }
        }
        // Most merges below write to this copy, which reaches storage only at the final commit.
        // Chat and tool events are handed to their sync helpers instead.
        val staged = prefs.all.toMutableMap()
        val existingEvents =
            JSONArray(prefs.getString("native.events", "[]"))
        val imported =
            (0 until existingEvents.length()).map { existingEvents.getJSONObject(it).getString("id") }.toMutableSet()
        val incoming = page.getJSONArray("events")
        for (index in 0 until incoming.length()) {
            val envelope = incoming.getJSONObject(index)
            // add() returns false for an id already stored or already seen earlier in this page,
            // so duplicates are skipped.
            if (!imported.add(envelope.getString("id"))) continue
            val event = envelope.getJSONObject("payload")
            // valueOf throws on an unknown goal, which aborts the page before anything is
            // committed.
            val track = ProTrack.valueOf(event.getString("goal"))
            val kind = event.getString("kind")
            val marker =
                ProLearningResetMarker.decode(prefs.getString(ProLearningResetMarker.key(track.name), null))
            // Reset events and events rejected by the stored reset marker are only recorded.
            if (kind == "reset" || marker?.permits(envelope) == false) {
                envelope.put("pending", false)
                existingEvents.put(envelope)
                continue
            }
            val questionId = event.optString("questionId")
            val localAt = Instant.parse(envelope.getString("at"))
            // True when a stored event of the same kind, goal and questionId is newer. At equal
            // instants the greater id wins by string comparison. Events appended earlier in this
            // page count too.
            val localSuperseded =
                (0 until existingEvents.length()).any { localIndex ->
                    val local = existingEvents.getJSONObject(localIndex)
                    val localEvent = local.getJSONObject("payload")
                    val localEventAt = Instant.parse(local.getString("at"))
                    localEvent.optString("kind") == kind &&
                        localEvent.optString("goal") == track.name &&
                        localEvent.optString("questionId") == questionId &&
                        localEventAt >= localAt &&
                        (localEventAt != localAt || local.getString("id") > envelope.getString("id"))
                }
            when (kind) {
                "lesson" -> {
                    val lessonKey = key(track, "completed_lesson")
                    val lessons = stringSetIn(staged, key(track, "completed_lesson"))
                    lessons.add(event.getString("lessonId"))
                    staged[lessonKey] = lessons
                }
                "chat" -> ProAIChatSync.merge(listOf(ProAIChatSync.record(event)), track.name, learningContext)
                "mock" -> {
                    val result = JSONObject(event.getString("text"))
                    val profile =
                        profiles.firstOrNull { it.profileKey == result.getString("profileKey") }
                    val historyKey = mockHistoryKey(track)
                    val history = JSONArray(staged[historyKey] as? String ?: "[]")
                    // This merge is skipped when the profile is unknown or a result with the same
                    // id is already in the history.
                    if (profile != null &&
                        (0 until history.length()).none {
                            history.getJSONObject(it).getString("id") == result.getString("id")
                        }
                    ) {
                        var mistakes = 0
                        val sortedAnswers = result.getJSONArray("answers")
                        val active =
                            JSONArray().also { answers ->
                                for (answerIndex in 0 until sortedAnswers.length()) {
                                    val answer = sortedAnswers.getJSONObject(answerIndex)
                                    val first =
                                        questions.firstOrNull {
                                            it.id == answer.getString("id") &&
                                                it.tracks.any { questionTrack -> questionTrack in learningTracks(track) }
                                        } ?: continue
                                    // A null selection never equals the answer, so an unanswered
                                    // question counts as a mistake.
                                    val selection = if (answer.isNull("selected")) null else answer.getBoolean("selected")
                                    if (selection != first.answer) mistakes++
                                    answers.put(
                                        JSONObject()
                                            .put("id", first.id)
                                            .put("officialNumber", first.officialNumber)
                                            .put("italian", first.italian)
                                            .put("chinese", first.chinese ?: JSONObject.NULL)
                                            .put("answer", first.answer)
                                            .put("selected", selection ?: JSONObject.NULL)
                                            .put("sourceVersion", first.sourceVersion),
                                    )
                                }
                            }
                        // A result is kept only if every answer matched a question on this track.
                        // With 30 expected questions and one unknown id, 29 survive and the whole
                        // result is dropped.
                        if (active.length() == profile.questionCount) {
                            history.put(
                                JSONObject()
                                    .put("id", result.getString("id"))
                                    .put("profileKey", profile.profileKey)
                                    .put("displayNameZh", profile.displayNameZh)
                                    .put("completedAtEpochMs", result.getLong("completedAt"))
                                    .put("questionCount", active.length())
                                    .put("correctCount", active.length() - mistakes)
                                    .put("mistakeCount", mistakes)
                                    .put("usedSeconds", result.getInt("usedSeconds"))
                                    .put("passed", mistakes <= profile.maxErrors)
                                    .put("answersJson", active.toString()),
                            )
                            // The history is stored newest first by completion time.
                            staged[historyKey] =
                                JSONArray(
                                    (0 until history.length())
                                        .map { history.getJSONObject(it) }
                                        .sortedByDescending { it.optLong("completedAtEpochMs") },
                                ).toString()
                        }
                    }
                }
                "tool" -> {
                    val identity =
                        ProStudyToolSync.identity(event) ?: throw IllegalStateException("invalid_tool")
                    // A newer local event for the same tool wins unless the incoming one carries practice metadata.
                    val toolSuperseded =
                        (0 until existingEvents.length()).any { localIndex ->
                            val local = existingEvents.getJSONObject(localIndex)
                            val localEvent = local.getJSONObject("payload")
                            ProStudyToolSync.identity(localEvent) == identity &&
                                (
                                    Instant.parse(local.getString("at")) > Instant.parse(envelope.getString("at")) ||
                                        (
                                            Instant.parse(local.getString("at")) == Instant.parse(envelope.getString("at")) &&
                                                local.getString("id") > envelope.getString("id")
                                        )
                                ) &&
                                !ProPracticeMetadataSync.isPayload(event)
                        }
                    if (!toolSuperseded) {
                        ProStudyToolSync.apply(event, learningContext, envelope.getString("at"))
                        if (ProPracticeMetadataSync.isPayload(event)) {
                            // These keys are refreshed from prefs so that the commit at the end
                            // writes their current values rather than the older snapshot copied at
                            // the start.
                            listOf(
                                "recent_answers.v1.${track.name}",
                                "daily_learning_days.v1.${track.name}",
                                ProPracticeMetadataSync.legacyKey(track.name),
                            ).forEach { key ->
                                prefs.getString(key, null)?.let { staged[key] = it }
                            }
                        }
                        // The !! holds because contains() was checked just before.
                        if (prefs.contains("cap_kb.v1")) staged["cap_kb.v1"] = prefs.getString("cap_kb.v1", null)!!
                        val directionRecordsKey = "direction_records.v1.${track.name}"
                        if (prefs.contains(directionRecordsKey)) {
                            staged[directionRecordsKey] = prefs.getString(directionRecordsKey, null)!!
                        }
                        val weakKey = key(track, "weak_lesson")
                        if (prefs.contains(weakKey)) staged[weakKey] = prefs.getStringSet(weakKey, emptySet())!!.toSet()
                        val clearKey = "direction_clear.v1.${track.name}"
                        if (prefs.contains(clearKey)) {
                            staged[clearKey] = prefs.getString(clearKey, null)!!
                        }
                    }
                }
                else -> {
                    val question =
                        questions.firstOrNull { question ->
                            question.id == questionId && question.tracks.any { it in learningTracks(track) }
                        }
                    if (question != null) {
                        when (kind) {
                            "answer" -> {
                                // An explicit "correct" flag takes precedence. Without it, a null
                                // selection counts as incorrect. Despite its name, this value
                                // holds correctness.
                                val selected = if (event.has("correct")) {
                                    event.getBoolean("correct")
                                } else {
                                    !event.isNull("selected") && event.getBoolean("selected") == question.answer
                                }
                                val seenKey = key(track, "seen")
                                val seen = stringSetIn(staged, seenKey)
                                seen.add(questionId)
                                staged[seenKey] = seen
                                val reviewKey = "review.${track.name}.$questionId"
                                val review = jsonRowIn(staged, reviewKey)
                                // A superseded answer still marks the question seen and counts
                                // toward the day totals. It only adds one to "wrongs" and leaves
                                // the streak, due time and wrong set alone.
                                if (!localSuperseded) {
                                    val wrongKey = key(track, "wrong")
                                    val wrong = stringSetIn(staged, wrongKey)
                                    if (selected) wrong.remove(questionId) else wrong.add(questionId)
                                    staged[wrongKey] = wrong
                                    // The day is taken in the system default zone, so the same
                                    // instant can fall on different days on differently configured
                                    // devices.
                                    val today = localAt.atZone(ZoneId.systemDefault()).toLocalDate().toString()
                                    // A correct answer on the same local day as the stored success
                                    // keeps the streak; otherwise it advances by one. For example,
                                    // streak 2 with success yesterday gives 3, then a 7-day delay.
                                    val previous = if (review.optString("success") == today) review.optInt("streak") else review.optInt("streak") + 1
                                    // The streak is capped at 5 so it stays a valid index into the
                                    // six-entry delay list. A wrong answer drops it to 0.
                                    val streak = if (selected) min(5, previous) else 0
                                    val delay =
                                        if (!selected) {
                                        1
                                    } else {
                                        listOf(1, 1, 3, 7, 14, 30)[streak]
                                    }
                                    staged[reviewKey] =
                                        review
                                            .put("streak", streak)
                                            .put("wrongs", review.optInt("wrongs") + if (selected) 0 else 1)
                                            .put("due", localAt.toEpochMilli() + delay * 86_400_000L)
                                            .put("signature", signature(question))
                                            .put("success", if (selected) today else review.optString("success"))
                                            .toString()
                                } else if (!selected) {
                                    staged[reviewKey] = review.put("wrongs", review.optInt("wrongs") + 1).toString()
                                }
                                val dayKey =
                                    localAt.atZone(ZoneId.systemDefault()).toLocalDate().toString()
                                val day = "day.${track.name}.$dayKey"
                                val row = jsonRowIn(staged, day)
                                staged[day] =
                                    row
                                        .put("total", row.optInt("total") + 1)
                                        .put("correct", row.optInt("correct") + if (selected) 1 else 0)
                                        .toString()
                                // Only events dated today in the system zone bump the today
                                // counter. A new day restarts it at 0 before counting.
                                if (dayKey == LocalDate.now().toString()) {
                                    if (staged[todayKey(track)] != dayKey) {
                                        staged[todayKey(track)] = dayKey
                                        staged[todayCountKey(track)] = 0
                                    }
                                    // Values read back from prefs.all keep their stored type, so a
                                    // counter saved with putInt comes back as Int.
                                    staged[todayCountKey(track)] = (staged[todayCountKey(track)] as? Int ?: 0) + 1
                                }
                            }
                            "baseline" -> {
                                val seenKey = key(track, "seen")
                                val seen = stringSetIn(staged, seenKey)
                                seen.add(questionId)
                                staged[seenKey] = seen
                                // A baseline flag adds the question to the wrong set only if no
                                // answer event for it exists, including ones merged earlier in
                                // this page.
                                val answered =
                                    (0 until existingEvents.length()).any { localIndex ->
                                        val local =
                                            existingEvents.getJSONObject(localIndex).getJSONObject("payload")
                                        local.optString("kind") == "answer" &&
                                            local.optString("goal") == track.name &&
                                            local.optString("questionId") == questionId
                                    }
                                if (!answered && event.optBoolean("value")) {
                                    val mistakeKey = key(track, "wrong")
                                    val mistakes = stringSetIn(staged, mistakeKey)
                                    mistakes.add(questionId)
                                    staged[mistakeKey] = mistakes
                                }
                            }
                            "favorite" -> {
                                if (!localSuperseded) {
                                    val favoriteKey = key(track, "favorite")
                                    val favorites = stringSetIn(staged, favoriteKey)
                                    if (event.getBoolean("value")) favorites.add(questionId) else favorites.remove(questionId)
                                    staged[favoriteKey] = favorites
                                }
                            }
                            "note" -> if (!localSuperseded) staged["note.${track.name}.$questionId"] = event.getString("text")
                            "reason" -> if (!localSuperseded) staged["reason.${track.name}.$questionId"] = event.getString("text")
                        }
                    }
                }
            }
            // Events become non-pending unless the caller asks to keep the incoming flag.
            envelope.put("pending", if (preservePending) envelope.optBoolean("pending") else false)
            existingEvents.put(envelope)
        }
        val editor = prefs.edit()
        // Values of any other type are not written. Set entries that are not strings are dropped.
        staged.forEach { (key, value) ->
            when (value) {
                is String -> editor.putString(key, value)
                is Set<*> -> editor.putStringSet(key, value.filterIsInstance<String>().toSet())
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Float -> editor.putFloat(key, value)
            }
        }
        // Events and cursor go into the same commit as the merged state, so the cursor only
        // advances together with it. A failed commit throws.
        check(
            editor
                .putString("native.events", existingEvents.toString())
                .putString("native.cursor", page.getString("cursor"))
                .commit(),
        )
    }

}

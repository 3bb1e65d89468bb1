package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import java.time.Instant
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class ProPracticeProgress(
    private val learningContext: Context,
    private val prefs: SharedPreferences
) {

    // Copies legacy per-key practice records into the native event log once, as pending events.
    private fun seedLegacyForSync(questions: List<ProQuestion>, profiles: List<ProExamProfile>) {
        if (prefs.getBoolean("native.baseline.migrated", false)) return
        val array = JSONArray(prefs.getString("native.events", "[]"))
        // Scans the live array, so events appended earlier in this run also count as existing and
        // are not duplicated.
        fun exists(kind: String, goal: String, validation: String): Boolean = (0 until array.length()).any { index ->
            val payload = array.getJSONObject(index).getJSONObject("payload")
            payload.optString("kind") == kind && payload.optString("goal") == goal && payload.optString("questionId") == validation
        }

        fun append(payload: JSONObject) {
            array.put(
                JSONObject()
                    .put("id", UUID.randomUUID().toString())
                    .put("at", "2000-01-01T00:00:00Z")
                    .put("payload", payload)
                    .put("pending", true)
            )
        }

        ProTrack.entries.forEach { track ->
            val goal = track.name
            val valid = questions.filter { it.tracks.any(track.learningTracks()::contains) }.map { it.id }.toSet()
            ids(track, "seen").intersect(valid).forEach { validation ->
                if (!exists("answer", goal, validation) && !exists("baseline", goal, validation)) {
                    append(JSONObject().put("kind", "baseline").put("goal", goal).put("questionId", validation).put("value", ids(track, "wrong").contains(validation)))
                }
            }
            ids(track, "favorite").intersect(valid).forEach { validation ->
                if (!exists("favorite", goal, validation)) append(JSONObject().put("kind", "favorite").put("goal", goal).put("questionId", validation).put("value", true))
            }
            prefs.all.forEach { (key, value) ->
                val questionId = key.removePrefix("note.$goal.")
                // removePrefix leaves keys without the prefix unchanged, so startsWith is what
                // limits this to the goal's notes.
                if (key.startsWith("note.$goal.") && value is String && questionId in valid && !exists("note", goal, questionId)) {
                    // Note text is capped at 4,000 characters.
                    append(JSONObject().put("kind", "note").put("goal", goal).put("questionId", questionId).put("text", value.take(4_000)))
                }
            }
            ids(track, "completed_lesson").forEach { lessonId ->
                val value = (0 until array.length()).any { index ->
                    val payload = array.getJSONObject(index).getJSONObject("payload")
                    payload.optString("kind") == "lesson" && payload.optString("goal") == goal && payload.optString("lessonId") == lessonId
                }
                if (!value) append(JSONObject().put("kind", "lesson").put("goal", goal).put("lessonId", lessonId))
            }
            mockHistory(track).forEach { entry ->
                val migrated = (0 until array.length()).any { index ->
                    val payload = array.getJSONObject(index).getJSONObject("payload")
                    // Mock payloads hold their record as a JSON string in "text", so the id is
                    // read by parsing it.
                    payload.optString("kind") == "mock" && JSONObject(payload.getString("text")).getString("id") == entry.id
                }
                val answers = entry.answersJson?.let(::JSONArray) ?: return@forEach
                val profile = profiles.firstOrNull { it.profileKey == entry.profileKey } ?: return@forEach
                // Only complete mocks are migrated: answer count equals the profile's
                // questionCount and every answer id is valid for this track.
                if (migrated || answers.length() != profile.questionCount || (0 until answers.length()).any { answers.getJSONObject(it).getString("id") !in valid }) return@forEach
                append(JSONObject().put("kind", "mock").put("goal", goal).put("text", JSONObject().put("id", entry.id).put("profileKey", entry.profileKey).put("completedAt", entry.completedAtEpochMs).put("usedSeconds", entry.usedSeconds).put("answers", JSONArray((0 until answers.length()).map { index -> JSONObject().put("id", answers.getJSONObject(index).getString("id")).put("selected", answers.getJSONObject(index).opt("selected") ?: JSONObject.NULL) })).toString()))
            }
        }
        // The events and the migrated flag are written in one commit, so a failed write leaves the
        // migration to run again and a successful one is never repeated.
        check(prefs.edit().putString("native.events", array.toString()).putBoolean("native.baseline.migrated", true).commit())
    }

    internal fun learningResetCounts(track: ProTrack): ProLearningResetCounts {
        val snapshot = snapshot(track)
        return ProLearningResetCounts(
            studyRecords = studyDays(track).sumOf { it.second.optInt("total") },
            wrongAnswers = snapshot.wrongIds.size,
            favorites = snapshot.favoriteIds.size,
            mockRecords = mockHistory(track).size
        )
    }

    internal fun resetLearningData(track: ProTrack) {
        require(track in selectableLearningGoals)
        val marker = ProLearningResetMarker(UUID.randomUUID().toString(), Instant.ofEpochMilli(System.currentTimeMillis()).toString(), track.name)
        // Local resets retain no events, so the question and profile lists are never used.
        applyLearningReset(marker, local = true, questions = emptyList(), profiles = emptyList())
        setSyncMessage("本机学习记录已重置，重置信息待同步")
    }

    private fun applyLearningReset(
        marker: ProLearningResetMarker,
        local: Boolean,
        questions: List<ProQuestion>,
        profiles: List<ProExamProfile>
    ) {
        val previous = ProLearningResetMarker.decode(prefs.getString(ProLearningResetMarker.key(marker.goal), null))
        // A marker that is not newer than the stored one is ignored.
        if (!marker.newer(previous)) return
        val oldEvents = JSONArray(prefs.getString("native.events", "[]"))
        // Remote resets replay the goal's events that the marker still permits.
        val retainPage = if (local) emptyList<JSONObject>() else (0 until oldEvents.length()).map(oldEvents::getJSONObject)
            .filter { it.getJSONObject("payload").optString("goal") == marker.goal && it.getJSONObject("payload").optString("kind") != "reset" && marker.permits(it) }
            .sortedBy { it.optString("at") }
        // Every event of the goal is dropped, including earlier resets; the new reset event
        // replaces them.
        val filtered = (0 until oldEvents.length()).map(oldEvents::getJSONObject)
            .filter { it.getJSONObject("payload").optString("goal") != marker.goal }
        val events = JSONArray(filtered)
        // Only local resets with an owner are queued for sync; remote ones arrive already synced.
        events.put(JSONObject().put("id", marker.id).put("at", marker.at).put("payload", JSONObject().put("kind", "reset").put("goal", marker.goal).put("version", 1)).put("pending", local && (learningContext as? ProLearningContext)?.owner != null))
        val editor = prefs.edit()
        prefs.all.keys.filter { ProLearningResetPolicy.progressKey(it, marker.goal) }.forEach(editor::remove)
        // check throws if the commit fails, before any named preference file is touched.
        check(editor.putString(ProLearningResetMarker.key(marker.goal), marker.json().toString()).putString("native.events", events.toString()).commit())
        listOf("pro_word_training", "pro_preparation", "pro_driving_guide", "pro_lesson_quiz", "pro_question_teacher", "pro_ai_chat").forEach { name ->
            val namedPrefs = learningContext.getSharedPreferences(name, Context.MODE_PRIVATE)
            val scoped = namedPrefs.edit()
            namedPrefs.all.keys.filter { ProLearningResetPolicy.scoped(it, marker.goal) }.forEach(scoped::remove)
            check(scoped.commit())
        }
        listOf(
            "pro_vocabulary_flash.",
            "pro_keyword_study.",
            "pro_verified_patterns.",
            "pro_contrast_pairs.",
            "pro_sentence_breakdown."
        ).forEach { prefix ->
            val name = prefix + marker.goal
            val studyPrefs = learningContext.getSharedPreferences(name, Context.MODE_PRIVATE)
            val scopedPrefs = studyPrefs.edit()
            studyPrefs.all.keys.filter(ProLearningResetPolicy::specialtyKey).forEach(scopedPrefs::remove)
            check(scopedPrefs.commit())
        }
        // Permitted events are re-applied against the stored cursor, keeping their pending flags.
        if (retainPage.isNotEmpty()) applyNativePage(JSONObject().put("events", JSONArray(retainPage)).put("cursor", prefs.getString("native.cursor", "0")), questions, profiles, preservePending = true)
    }

}

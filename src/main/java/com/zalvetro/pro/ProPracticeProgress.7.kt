package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class ProPracticeProgress(
    private val learningContext: Context,
    private val prefs: SharedPreferences
) {
    fun restoreExam(track: ProTrack, profiles: List<ProExamProfile>, questions: List<ProQuestion>) =
        runCatching {
            // Any missing key, wrong type or unparsable JSON throws inside runCatching, so a
            // damaged session yields null instead of a partial restore.
            val value = JSONObject(prefs.getString("exam_session.v1.${track.name}", null) ?: return@runCatching null)
            // The stored rule must equal the profile's current toString(), so a profile whose
            // settings changed drops the saved session.
            val profile = profiles.firstOrNull {
                it.id == value.getString("profile") && it.matches(track) &&
                    it.toString() == value.getString("rule")
            } ?: return@runCatching null
            val question = questions.associateBy { it.id }
            val restored = value.getJSONArray("questions").let { array ->
                (0 until array.length()).map { index ->
                    val item = array.getJSONObject(index)
                    // Every saved question must still exist with the same signature and track
                    // list. One mismatch discards the whole session.
                    question[item.getString("id")]?.takeIf {
                        signature(it) == item.getString("signature") &&
                            it.tracks.joinToString() == item.getString("tracks")
                    } ?: return@runCatching null
                }
            }
            // The exam must have exactly questionCount questions and no repeated ids.
            if (restored.size != profile.questionCount ||
                restored.map { it.id }.distinct().size != restored.size) return@runCatching null
            val answers = value.getJSONObject("answers").let { item ->
                item.keys().asSequence().associateWith(item::getBoolean)
            }
            // Answers may only refer to questions in this exam.
            if (!restored.map { it.id }.containsAll(answers.keys)) return@runCatching null
            ExamCheckpoint(
                value.getString("id"), profile, restored, answers,
                value.getInt("index").takeIf { it in restored.indices } ?: return@runCatching null,
                value.getLong("deadline"),
                value.getInt("remaining").coerceIn(0, profile.durationSeconds),
                value.getBoolean("submitted")
            )
        }.getOrNull()
    fun toggleFavorite(track: ProTrack, questionId: String) {
        val items = ids(track, "favorite").toMutableSet()
        // add returns false when the id is already present, so a second call removes it.
        if (!items.add(questionId)) items.remove(questionId)
        val editor = prefs.edit().putStringSet(key(track, "favorite"), items)
        // The event is written through the same editor, so the favorite and its queued event are
        // saved by one commit.
        queueNative(editor, listOf(JSONObject().put("kind", "favorite")
            .put("goal", track.name).put("questionId", questionId).put("value", items.contains(questionId))))
        editor.commit()
    }
    fun note(track: ProTrack, questionId: String) =
        prefs.getString("note.${track.name}.$questionId", "") ?: ""
    fun saveNote(track: ProTrack, questionId: String, text: String) {
        val field = "note.${track.name}.$questionId"
        // Notes are cut to 4,000 characters before trimming. A note of only whitespace deletes the
        // key.
        val value = text.take(4_000).trim()
        val editor = prefs.edit().let { if (value.isEmpty()) it.remove(field) else it.putString(field, value) }
        queueNative(editor, listOf(JSONObject().put("kind", "note")
            .put("goal", track.name).put("questionId", questionId).put("text", value)))
        editor.commit()
    }
    fun errorReason(track: ProTrack, questionId: String) =
        prefs.getString("reason.${track.name}.$questionId", null)
    internal fun saveCAPMistakeReason(questionId: String, reason: String) {
        // Invalid input throws IllegalArgumentException. A failed commit throws
        // IllegalStateException.
        require(
            questionId.startsWith("CAP_KB:") &&
                reason in ProMistakeIntelligence.reasonTitles
        )
        check(
            prefs.edit().putString("reason.CAP_KB.$questionId", reason).commit()
        )
    }
    fun saveErrorReason(track: ProTrack, questionId: String, reason: String) {
        val confidence = when (reason) {
            "确定会了" -> "certain"
            "不确定" -> "uncertain"
            "蒙的", "猜对" -> "guessed"
            else -> null
        }
        // Only the listed confidence reasons touch recent answers, and CAP_KB never does.
        if (confidence != null && track != ProTrack.CAP_KB) {
            val recentKey = "recent_answers.v1.${track.name}"
            val recentItems = ProPracticeMetadataSync.identified(
                JSONArray(prefs.getString(recentKey, "[]")),
                track.name
            )
            // Only the latest entry for the question is changed, in place inside recentItems.
            recentItems.lastOrNull { it.optString("id") == questionId }?.let { item ->
                val confidenceItem = item.put("confidence", confidence)
                confidenceItem.put("confidenceUpdatedAt", System.currentTimeMillis())
            }
            // This commit is separate from the reason commit below. If it fails, the throw stops
            // the reason from being saved.
            check(prefs.edit().putString(recentKey, JSONArray(recentItems).toString()).commit())
        }
        val editor = prefs.edit().putString("reason.${track.name}.$questionId", reason)
        queueNative(
            editor,
            listOf(
                JSONObject().put("kind", "reason")
                    .put("goal", track.name).put("questionId", questionId).put("text", reason)
            )
        )
        // An uncertain reason resets the streak and moves an existing due time to at most 24 hours
        // (86,400,000 ms) from now. A review with no due time is left alone.
        if (StudyPolicy.isUncertainReason(reason)) {
            val reviewKey = "review.${track.name}.$questionId"
            val review = runCatching {
                // Unreadable review JSON counts as empty, so nothing is rescheduled.
                JSONObject(prefs.getString(reviewKey, "{}")!!)
            }.getOrDefault(JSONObject())
            if (review.has("due")) {
                editor.putString(
                    reviewKey,
                    review.put("streak", 0).put("success", "")
                        .put("due", minOf(review.getLong("due"), System.currentTimeMillis() + 86_400_000L))
                        .toString()
                )
            }
        }
        editor.commit()
    }
    fun exportLocalProgress(): String = JSONObject().apply {
        put("schemaVersion", 1)
        put("exportedAtEpochMs", System.currentTimeMillis())
        put("data", JSONObject().apply {
            // Keys are sorted and sets become sorted arrays, so the same data always exports the
            // same text.
            prefs.all.toSortedMap().forEach { (name, value) ->
                put(name, if (value is Set<*>) JSONArray(value.filterIsInstance<String>().sorted()) else value)
            }
        })
        put("additionalLearning", JSONObject().apply {
            listOf("pro_word_training", "pro_preparation", "pro_driving_guide", "pro_lesson_quiz", "pro_study_plan")
                .forEach { name ->
                    val values = learningContext.getSharedPreferences(name, Context.MODE_PRIVATE).all
                    put(name, JSONObject(values))
                }
        })
        put("sentenceBreakdown", JSONObject().apply {
            selectableLearningGoals.forEach { goal ->
                learningContext.getSharedPreferences(
                    "pro_sentence_breakdown.${goal.name}",
                    Context.MODE_PRIVATE
                ).getString("snapshot", null)?.let { snapshot ->
                    put(goal.name, runCatching { JSONObject(snapshot) }.getOrDefault(snapshot))
                }
            }
        })
    }.toString(2)
    fun markLessonCompleted(track: ProTrack, lessonId: String) {
        val editor = prefs.edit()
            .putStringSet(key(track, "unlearned_lesson"), ids(track, "unlearned_lesson") - lessonId)
            .putStringSet(key(track, "completed_lesson"), ids(track, "completed_lesson") + lessonId)
        queueNative(editor, listOf(JSONObject().put("kind", "lesson")
            .put("goal", track.name).put("lessonId", lessonId)))
        editor.commit()
    }
    fun toggleLessonCompleted(track: ProTrack, lesson: ProLesson): Boolean {
        if (lesson.track !in learningTracks(track)) return false
        val completed = lesson.id in snapshot(track).completedLessonIds
        // Un-marking adds the id to the unlearned set, leaves the completed set unchanged and
        // queues no event.
        return if (completed) prefs.edit().putStringSet(
            key(track, "unlearned_lesson"), ids(track, "unlearned_lesson") + lesson.id
        ).commit() else {
            markLessonCompleted(track, lesson.id)
            true
        }
    }
    fun toggleWeakLesson(track: ProTrack, lesson: ProLesson): Boolean {
        if (lesson.track !in learningTracks(track)) return false
        val items = ids(track, "weak_lesson")
        return prefs.edit().putStringSet(
            key(track, "weak_lesson"),
            if (lesson.id in items) items - lesson.id else items + lesson.id
        ).commit()
    }
    /**
     * The stored count only applies when the stored day is today's ISO date. Otherwise it is 0.
     */
    private fun completedToday(track: ProTrack) =
        if (prefs.getString(todayKey(track), null) == LocalDate.now().toString())
            prefs.getInt(todayCountKey(track), 0) else 0
    private fun ids(track: ProTrack, kind: String) =
        prefs.getStringSet(key(track, kind), emptySet()).orEmpty().toSet()
    private fun key(track: ProTrack, kind: String) = "$kind.${track.name}"
    private fun todayKey(track: ProTrack) = "completed_day.${track.name}"
    private fun todayCountKey(track: ProTrack) = "completed_count.${track.name}"
    private fun mockHistoryKey(track: ProTrack) = "mock_history.${track.name}"
    // Events are only queued when the learning context has an owner.
    private fun queueNative(editor: SharedPreferences.Editor, payloads: List<JSONObject>) {
        (learningContext as? ProLearningContext)?.owner ?: return
        val events = JSONArray(prefs.getString("native.events", "[]"))
        payloads.forEach {
            // Events are appended with pending set to true. Earlier events stay in the list.
            events.put(JSONObject().put("id", UUID.randomUUID().toString())
                .put("at", Instant.ofEpochMilli(System.currentTimeMillis()).toString())
                .put("payload", it).put("pending", true))
        }
        editor.putString("native.events", events.toString())
    }
}

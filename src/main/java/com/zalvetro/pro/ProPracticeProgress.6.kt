package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class ProPracticeProgress(private val learningContext: Context, private val prefs: SharedPreferences) {

    private fun recordRecent(editor: SharedPreferences.Editor, track: ProTrack, answers: List<Triple<ProQuestion, Boolean, Boolean>>, assistanceMode: String? = null) {
        val key = "recent_answers.v1.${track.name}"
        // An unreadable stored log is treated as empty, so the next write replaces it with only
        // the new answers.
        val old = runCatching { JSONArray(prefs.getString(key, "[]")) }.getOrNull() ?: JSONArray()
        // Entries that are not JSON objects are dropped here.
        val next = (0 until old.length()).mapNotNull { old.optJSONObject(it) }.toMutableList()
        answers.forEach { (question, correct, strict) ->
            val item = JSONObject().put("id", question.id).put("signature", signature(question)).put("correct", correct).put("strict", strict).put("at", System.currentTimeMillis()).put("syncID", UUID.randomUUID().toString())
            if (assistanceMode != null) item.put("assistanceMode", assistanceMode)
            next.add(item)
        }
        // Keeps only the newest 2,000 entries. The edit is applied only when the caller commits
        // the editor.
        editor.putString(key, JSONArray(next.takeLast(2_000)).toString())
    }

    internal fun consecutiveThemeMistakes(track: ProTrack, ids: Set<String>, questions: List<ProQuestion>): Int {
        val learningTracks = learningTracks(track)
        val signatures = questions.filter { question -> question.tracks.any { it in learningTracks } }.associateBy { it.id }
        val old = runCatching { JSONArray(prefs.getString("recent_answers.v1.${track.name}", "[]")) }.getOrNull() ?: JSONArray()
        // Counts wrong answers from the newest back to the first correct one among ids. Entries
        // that fail the filter are skipped and neither end nor extend the run.
        return (old.length() - 1 downTo 0).mapNotNull { old.optJSONObject(it) }
            .filter { answer -> val question = signatures[answer.optString("id")]; question != null && question.id in ids && answer.optLong("at") > 0 && answer.optString("signature") == signature(question) }
            .takeWhile { !it.optBoolean("correct") }
            .size
    }

    internal fun readinessStats(track: ProTrack, questions: List<ProQuestion>): ProReadinessStats {
        val answers = if (track == ProTrack.CAP_KB) {
            // The catalog asset is read and decoded on every call. An answer counts only while its
            // stored signature matches the catalog's current one.
            val signatures = ProCapCatalog.decode(learningContext.assets.open("cap-kb.v1.json").bufferedReader().use { it.readText() }).questions.associate { it.id to it.signature }
            capProgress()?.events.orEmpty()
                .filter { event -> event.optLong("at") > 0 && signatures[event.optString("id")] == event.optString("signature") }
                .map { event -> ProReadinessAnswer(event.getString("id"), event.optBoolean("correct"), event.optBoolean("strict"), if (event.optBoolean("strict")) "italian" else null) }
        } else {
            val learningTracks = learningTracks(track)
            val signatures = questions.filter { question -> question.tracks.any { it in learningTracks } }.associateBy { it.id }
            val old = runCatching { JSONArray(prefs.getString("recent_answers.v1.${track.name}", "[]")) }.getOrNull() ?: JSONArray()
            (0 until old.length()).mapNotNull { old.optJSONObject(it) }
                .filter { answer -> val question = signatures[answer.optString("id")]; question != null && answer.optLong("at") > 0 && answer.optString("signature") == signature(question) }
                .map { answer -> ProReadinessAnswer(answer.getString("id"), answer.optBoolean("correct"), answer.optBoolean("strict"), answer.optString("assistanceMode").takeIf { it.isNotBlank() }) }
        }
        val direction = directionStats(track)
        // Direction counts as ready only with at least 40 records, accuracy of at least 90 and a
        // streak of at least 10.
        return ProReadinessStats(answers, snapshot(track).wrongIds.size, mockHistory(track).count { it.passed }, direction.total, direction.accuracy, direction.total >= 40 && direction.accuracy >= 90 && direction.streak >= 10)
    }

    fun directionStats(track: ProTrack): ProDirectionStats =
        ProDirectionStats(ProDirectionRecords.read(prefs.getString("direction_records.v1.${track.name}", "[]") ?: "[]"))

    fun recordDirection(track: ProTrack, record: ProDirectionRecord) {
        val key = "direction_records.v1.${track.name}"
        val old = prefs.getString(key, "[]") ?: "[]"
        val next = ProDirectionRecords.append(old, record)
        // Writes only when append changed the stored string, and commits synchronously.
        if (next != old) prefs.edit().putString(key, next).commit()
    }

    fun strictStats(track: ProTrack, questions: List<ProQuestion>): RecentStats {
        val learningTracks = learningTracks(track)
        val signatures = questions.filter { question -> question.tracks.any { it in learningTracks } }.associateBy { it.id }
        val old = runCatching { JSONArray(prefs.getString("recent_answers.v1.${track.name}", "[]")) }.getOrNull() ?: JSONArray()
        // Counts every stored strict answer, without deduping by question or a limit.
        val answers = (0 until old.length()).mapNotNull { old.optJSONObject(it) }
            .filter { answer -> val question = signatures[answer.optString("id")]; question != null && answer.optLong("at") > 0 && answer.optBoolean("strict") && answer.optString("signature") == signature(question) }
        return RecentStats(answers.size, answers.count { !it.optBoolean("correct") })
    }

    fun recentStats(
        track: ProTrack,
        questions: List<ProQuestion>,
        limit: Int = 60
    ): RecentStats {
        val learningTracks = learningTracks(track)
        val signatures = questions.filter { question -> question.tracks.any { it in learningTracks } }.associateBy { it.id }
        val old = runCatching { JSONArray(prefs.getString("recent_answers.v1.${track.name}", "[]")) }.getOrNull() ?: JSONArray()
        val seen = mutableSetOf<String>()
        // Walks the log newest to oldest. The dedupe and take(limit) both depend on this order.
        val answers = (old.length() - 1 downTo 0).mapNotNull { old.optJSONObject(it) }
            .filter { answer ->
                val question = signatures[answer.optString("id")]
                // seen.add is the last check, so only valid answers mark a question as seen.
                // Because the scan runs newest first, only each question's latest valid answer
                // counts.
                question != null && answer.optLong("at") > 0 && answer.optString("signature") == signature(question) && seen.add(question.id)
            }
            .take(limit.coerceAtLeast(0))
        return RecentStats(answers.size, answers.count { !it.optBoolean("correct") })
    }

    fun saveExam(track: ProTrack, saved: ExamCheckpoint?) {
        prefs.edit().apply {
            // A null checkpoint deletes the track's saved session. Each question is stored with
            // its signature.
            if (saved == null) remove("exam_session.v1.${track.name}") else putString("exam_session.v1.${track.name}", JSONObject().put("id", saved.id).put("profile", saved.profile.id).put("rule", saved.profile.toString()).put("questions", JSONArray(saved.questions.map { JSONObject().put("id", it.id).put("signature", signature(it)).put("tracks", it.tracks.joinToString()) })).put("answers", JSONObject(saved.answers)).put("index", saved.index).put("deadline", saved.deadline).put("remaining", saved.remaining).put("submitted", saved.submitted).toString())
        }.commit()
    }
}

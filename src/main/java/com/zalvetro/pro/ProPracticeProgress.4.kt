package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import java.time.LocalDate
import org.json.JSONObject

/*
 * This file is one part of the ProPracticeProgress class. It holds the code that
 * finds unfinished sessions, reads cached and stored progress for a track, builds
 * practice snapshots, and records answers and study days.
 *
 * Members declared in other parts and used here:
 *   fun forSession(s: String, s1: String? = null, s2: String? = null): ProPracticeProgress
 *   private fun signature(question: ProQuestion): String
 *   fun checkpoint(track: ProTrack, questions: List<ProQuestion>): Checkpoint?
 *   fun practiceOutcomes(track: ProTrack): JSONArray
 *   private fun completedToday(track: ProTrack): Int
 *   private fun ids(track: ProTrack, kind: String): Set<String>
 *   class Checkpoint
 */
class ProPracticeProgress(context: Context, sessionId: String?) {
    private var capProgressCache: Pair<String?, ProCapProgress?>? = null

    private val prefs =
        context.applicationContext.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
    private val learningContext = context.applicationContext

    /**
     * Keys are sorted before the max is taken, and maxByOrNull keeps the first maximum, so ties go
     * to the session whose id sorts first.
     */
    internal fun unfinishedSession(track: ProTrack, questions: List<ProQuestion>): Pair<String, Checkpoint>? =
        // Only a session that has answers and still holds unanswered questions
        // can be continued. The one with the most left wins.
        prefs.all.keys
            .filter { it.startsWith("$PRACTICE_KEY${track.name}.") }
            .map { key -> key.removePrefix("$PRACTICE_KEY${track.name}.") }
            .sorted()
            .mapNotNull { sessionId ->
                val progress = forSession(sessionId)
                val checkpoint = progress.checkpoint(track, questions) ?: return@mapNotNull null
                val answered = progress.practiceOutcomes(track)
                    .let { array ->
                        (0 until array.length())
                            .mapNotNull { index -> array.optJSONObject(index)?.optString("id") }
                            .toSet()
                    }
                val expected = checkpoint.questions.map { it.id }.toSet()
                // Outcomes for ids outside the checkpoint are ignored, so only answers to its own
                // questions count.
                val answeredInSession = answered.intersect(expected).size
                val remaining = expected.size - answeredInSession
                // A session with nothing answered is not offered, and neither is one with every
                // checkpoint question already answered.
                if (answeredInSession == 0 || remaining <= 0) null
                else Triple(sessionId, checkpoint, remaining)
            }
            .maxByOrNull { it.third }
            ?.let { it.first to it.second }

    internal fun capProgress(): ProCapProgress? {
        val raw = prefs.getString("cap_kb.v1", null)
        // The parsed result is reused only while the stored string is unchanged. A missing string
        // or one that fails to parse is cached as null too, so it is not parsed again until the
        // string changes.
        capProgressCache?.takeIf { it.first == raw }?.let { return it.second }
        val progress = runCatching { ProCapProgress(raw) }.getOrNull()
        capProgressCache = raw to progress
        return progress
    }

    fun snapshot(track: ProTrack): ProPracticeSnapshot {
        if (track == ProTrack.CAP_KB) {
            val capProgress = capProgress()
            // The first value of a study day is the total answered that day. A missing day or
            // missing data gives 0.
            val today = capProgress?.studyDays()?.get(LocalDate.now().toString())?.first ?: 0
            val lessonQuiz = learningContext
                .getSharedPreferences("pro_lesson_quiz", Context.MODE_PRIVATE)
                .all
                .filterKeys { it.startsWith("${track.name}|") }
                .mapNotNull { (key, value) ->
                    runCatching {
                        // Entries that are not valid JSON strings are dropped rather than failing
                        // the whole snapshot.
                        key.removePrefix("${track.name}|") to JSONObject(value as String)
                    }.getOrNull()
                }
                .toMap()
            return ProPracticeSnapshot(
                seen = capProgress?.seen?.toSet().orEmpty(),
                wrong = capProgress?.wrong?.toSet().orEmpty(),
                favorite = capProgress?.favorites?.toSet().orEmpty(),
                learnedLessons = ids(track, "completed_lesson") - ids(track, "unlearned_lesson"),
                todayCompleted = today,
                lessonQuiz = lessonQuiz,
                weakLessons = ids(track, "weak_lesson")
            )
        }
        val seen = ids(track, "seen")
        val wrong = ids(track, "wrong")
        val favorite = ids(track, "favorite")
        val completed = ids(track, "completed_lesson") - ids(track, "unlearned_lesson")
        val weakLessons = ids(track, "weak_lesson")
        val todayCompleted = completedToday(track)
        val wrongReason = prefs.all
            .filterKeys { it.startsWith("$WRONG_REASON_KEY${track.name}.") }
            .mapNotNull { (key, value) ->
                (value as? String)?.let { key.removePrefix("$WRONG_REASON_KEY${track.name}.") to it }
            }
            .toMap()
        val lessonQuiz = learningContext
            .getSharedPreferences("pro_lesson_quiz", Context.MODE_PRIVATE)
            .all
            .filterKeys { it.startsWith("${track.name}|") }
            .mapNotNull { (key, value) ->
                runCatching {
                    key.removePrefix("${track.name}|") to JSONObject(value as String)
                }.getOrNull()
            }
            .toMap()
        val learningReview = prefs.all
            .filterKeys { it.startsWith("review.${track.name}.") }
            .mapNotNull { (key, value) ->
                runCatching {
                    key.removePrefix("review.${track.name}.") to JSONObject(value as String)
                }.getOrNull()
            }
            .toMap()
        return ProPracticeSnapshot(
            seen,
            wrong,
            favorite,
            completed,
            todayCompleted,
            learningReview,
            wrongReason,
            lessonQuiz,
            weakLessons
        )
    }

    private fun recordLearning(editor: SharedPreferences.Editor, track: ProTrack, id: String, correct: Boolean, question: ProQuestion?) {
        val key = "review.${track.name}.$id"
        val signature = question?.let { signature(it) }.orEmpty()
        val previous = runCatching { JSONObject(prefs.getString(key, "{}")!!) }.getOrElse { JSONObject() }
        // A stored record whose signature differs from the current question is discarded, so its
        // streak and wrong count start again from zero.
        val base = if (previous.optString("signature") == signature) previous else JSONObject()
        val today = LocalDate.now().toString()
        val streak = if (correct) {
            // A second correct answer on the same day keeps the streak unchanged, so repeated
            // drilling in one day cannot push the interval up.
            val consecutiveToday = base.optString("success") == today
            (base.optInt("streak").coerceAtLeast(0) + if (consecutiveToday) 0 else 1).coerceAtMost(5)
        } else 0
        // The table has six entries and streak is capped at 5, so the index stays in range. For
        // example, streak 2 answered correctly on a new day becomes 3, so the question is due
        // again in 7 days. A wrong answer resets streak to 0 and makes it due in 1 day.
        val intervalDays = if (correct) listOf(1, 1, 3, 7, 14, 30)[streak] else 1
        editor.putString(
            key,
            JSONObject()
                .put("streak", streak)
                .put("wrongs", base.optInt("wrongs") + if (correct) 0 else 1)
                .put("due", System.currentTimeMillis() + intervalDays * 86_400_000L)
                .put("signature", signature)
                .put("success", if (correct) today else base.optString("success"))
                .toString()
        )
    }

    fun studyDays(track: ProTrack): List<Pair<String, JSONObject>> =
        if (track == ProTrack.CAP_KB) {
            capProgress()?.studyDays().orEmpty()
                .map { (day, counts) ->
                    day to JSONObject()
                        .put("total", counts.first)
                        .put("correct", counts.second)
                }
                .sortedByDescending { it.first }
        } else {
            // The keys end in an ISO date, so sorting the day strings in descending order puts the
            // newest day first.
            val localDays = prefs.all
                .filterKeys { it.startsWith("$DAY_KEY${track.name}.") }
                .mapNotNull { (key, value) ->
                    runCatching {
                        key.removePrefix("$DAY_KEY${track.name}.") to JSONObject(value as String)
                    }.getOrNull()
                }
                .toMap()
            ProPracticeMetadataSync.restoredDays(localDays, track.name, learningContext)
                .toList()
                .sortedByDescending { it.first }
        }

    private fun recordDay(editor: SharedPreferences.Editor, track: ProTrack, total: Int, correct: Int) {
        val key = "$DAY_KEY${track.name}.${LocalDate.now()}"
        // The counts are added to what is already stored under today's key, so several calls in
        // one day accumulate.
        val previous = runCatching { JSONObject(prefs.getString(key, "{}")!!) }.getOrElse { JSONObject() }
        editor.putString(
            key,
            JSONObject()
                .put("total", previous.optInt("total") + total)
                .put("correct", previous.optInt("correct") + correct)
                .toString()
        )
    }

    fun profileAnswerStats(track: ProTrack): ProProfileAnswerStats {
        val days = studyDays(track)
        // Totals come from the per-day counts. Review is needed if any single day is flagged.
        return ProProfileAnswerStats
            .fromDays(days.map { (_, object_) ->
                object_.optInt("total") to object_.optInt("correct")
            })
            .copy(needsReview = studyDays(track).any { (_, object_) -> object_.optBoolean("needsReview") })
    }

    private companion object {
        const val PRACTICE_KEY = "practice.v2."
        const val WRONG_REASON_KEY = "reason."
        const val DAY_KEY = "day."
    }
}

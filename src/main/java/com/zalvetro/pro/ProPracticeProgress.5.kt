package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import java.time.LocalDate
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class ProPracticeProgress(
    private val learningContext: Context,
    private val store: SharedPreferences,
    private val practiceSession: String
) {
    fun markPracticeHelp(
        track: ProTrack,
        questionId: String,
        mode: String = "hint"
    ) {
        // Help can't be marked after the question is answered.
        if (questionId in practiceAnsweredIds(track)) return
        // The set is copied because a set returned by SharedPreferences must not be modified.
        val current = (store.getStringSet(sessionKey("practice_help", track), emptySet()) ?: emptySet())
            .toMutableSet()
        val modes = runCatching {
            JSONObject(store.getString(sessionKey("practice_help_modes", track), "{}") ?: "{}")
        }.getOrDefault(JSONObject())
        // A mode is only stored the first time help is marked for a question.
        if (current.add(questionId) && mode in setOf("hint", "chinese")) {
            modes.put(questionId, mode)
        }
        store.edit()
            .putStringSet(sessionKey("practice_help", track), current)
            .putString(sessionKey("practice_help_modes", track), modes.toString())
            .commit()
    }

    /**
     * Missing or unparsable outcomes read as an empty array.
     */
    fun practiceOutcomes(track: ProTrack): JSONArray = runCatching {
        JSONArray(store.getString(sessionKey("practice_outcomes", track), "[]") ?: "[]")
    }.getOrDefault(JSONArray())

    fun practiceAnswer(track: ProTrack, questionId: String): Boolean? =
        practiceAnswerFromOutcomes(practiceOutcomes(track), questionId)

    fun practiceAnsweredIds(track: ProTrack): Set<String> =
        practiceOutcomes(track).let { outcomes ->
            (0 until outcomes.length()).mapNotNull {
                // Entries without a non-empty id are skipped.
                outcomes.optJSONObject(it)?.optString("id")?.takeIf(String::isNotEmpty)
            }.toSet()
        }

    fun recordExamAnswers(
        track: ProTrack,
        profile: ProExamProfile,
        answers: List<Pair<ProQuestion, Boolean?>>,
        usedSeconds: Int,
        sessionId: String = UUID.randomUUID().toString(),
        categories: Map<String, String> = emptyMap()
    ) {
        if (!profile.matches(track)) return
        // One question outside the learning tracks rejects the whole batch, and nothing is
        // written.
        if (answers.any { (question, _) -> question.tracks.none { it in learningTracks(track) } }) return
        // A sessionId already in the history is ignored, so submitting the same exam twice records
        // nothing. For CAP_KB the history checked is the one from capProgress.
        if (answers.isEmpty() || mockHistory(track).any { it.id == sessionId }) return
        val seen = ids(track, "seen").toMutableSet()
        val wrong = ids(track, "wrong").toMutableSet()
        answers.forEach { (question, selected) ->
            seen += question.id
            // Answers apply in order, so if a question repeats, its last answer decides whether it
            // stays in wrong.
            if (selected == question.answer) wrong -= question.id else wrong += question.id
        }
        val correct = answers.count { (question, selected) -> selected == question.answer }
        val wrongCount = answers.size - correct
        val snapshots = answers.map { (question, selected) ->
            ProExamAnswerSnapshot.from(question, selected, categories[question.id]).encode()
        }
        val snapshotJson = JSONArray(snapshots).toString()
        // The new entry is prepended and only the 20 newest are kept. This means first() below is
        // always this exam.
        val nextHistory = (
            listOf(
                ProMockHistoryEntry(
                    sessionId, profile.profileKey, profile.displayNameZh,
                    System.currentTimeMillis(), answers.size, correct, wrongCount,
                    usedSeconds, wrongCount <= profile.maxErrors, snapshotJson,
                    profile.maxErrors, profile.durationSeconds, profile.version
                )
            ) + mockHistory(track)
            ).take(20)
        val editor = store.edit()
        answers.forEach { (question, selected) ->
            recordLearning(
                editor, track, question.id,
                selected == question.answer, question
            )
        }
        recordRecent(
            editor,
            track,
            answers.map { (question, selected) ->
                Triple(question, selected == question.answer, true)
            },
            "italian"
        )
        val latest = nextHistory.first()
        val mockResult = JSONObject()
            .put("id", latest.id)
            .put("profileKey", latest.profileKey)
            .put("completedAt", latest.completedAtEpochMs)
            .put("usedSeconds", usedSeconds)
            .put(
                "answers",
                JSONArray(
                    answers.map { (question, selected) ->
                        JSONObject()
                            .put("id", question.id)
                            .put("selected", selected ?: JSONObject.NULL)
                    }
                )
            )
        queueNative(
            editor,
            answers.map { (question, selected) ->
                JSONObject()
                    .put("kind", "answer").put("goal", track.name)
                    .put("questionId", question.id)
                    .put("selected", selected ?: JSONObject.NULL)
                    .put("correct", selected == question.answer)
            } + listOf(
                JSONObject()
                    .put("kind", "mock")
                    .put("goal", track.name)
                    .put("text", mockResult.toString())
            )
        )
        recordDay(editor, track, answers.size, answers.size - wrongCount)
        editor.putStringSet(key(track, "seen"), seen)
            .putStringSet(key(track, "wrong"), wrong)
            .putString(todayKey(track), LocalDate.now().toString())
            .putInt(todayCountKey(track), completedToday(track) + answers.size)
            .putString(mockHistoryKey(track), JSONArray(nextHistory.map(::archiveJson)).toString())
            .commit()
        ProReminder.practiceChanged(learningContext, track)
    }

    fun mockHistory(track: ProTrack): List<ProMockHistoryEntry> {
        // CAP_KB history is rebuilt from capProgress rather than the store, with a fixed display
        // name.
        if (track == ProTrack.CAP_KB) {
            return capProgress()?.history.orEmpty().map { entry ->
                ProMockHistoryEntry(
                    id = entry.id,
                    profileKey = entry.rule.id,
                    displayNameZh = "CAP KB",
                    completedAtEpochMs = entry.at,
                    totalQuestions = entry.questions.size,
                    correctAnswers = entry.correct,
                    wrongAnswers = entry.wrong,
                    usedSeconds = entry.usedSeconds,
                    passed = entry.passed,
                    maxErrorsAtCompletion = entry.rule.maxErrors,
                    targetDurationSecondsAtCompletion = entry.rule.durationSeconds,
                    profileVersion = entry.rule.version
                )
            }
        }
        return runCatching {
            JSONArray(store.getString(mockHistoryKey(track), "[]") ?: "[]")
        }.getOrDefault(JSONArray()).let { array ->
            (0 until array.length()).mapNotNull { index ->
                array.optJSONObject(index)?.let(::decodeProExamHistory)
            }
        }
    }

    fun recordAnswer(
        track: ProTrack,
        questionId: String,
        correct: Boolean,
        queue: List<ProQuestion>,
        position: Int,
        selected: Boolean?,
        assisted: Boolean,
        currentAssistanceMode: String?
    ) {
        // An empty queue skips the position check. Otherwise the question at position must be
        // questionId.
        if (queue.isNotEmpty() && queue.getOrNull(position)?.id != questionId) return
        if (queue.any { question -> question.tracks.none { it in learningTracks(track) } }) return
        val outcomes = practiceOutcomes(track)
        // Only the first answer to a question in the session counts. Later ones return before
        // anything is written.
        if ((0 until outcomes.length()).any {
                outcomes.getJSONObject(it).optString("id") == questionId
            }
        ) return
        // Help is marked before the lookup below so that this answer's mode is stored. Because a
        // mode is kept only on first marking, an earlier mode for the same question wins over
        // currentAssistanceMode.
        if (assisted && currentAssistanceMode in setOf("hint", "chinese")) {
            markPracticeHelp(track, questionId, requireNotNull(currentAssistanceMode))
        }
        val usedAssistance = assisted ||
            questionId in store.getStringSet(sessionKey("practice_help", track), emptySet())!!
        // Unassisted answers resolve to "italian". An assisted answer with no stored "hint" or
        // "chinese" mode resolves to null, so no assistanceMode key is written.
        val resolvedAssistanceMode = if (!usedAssistance) {
            "italian"
        } else {
            runCatching {
                JSONObject(store.getString(sessionKey("practice_help_modes", track), "{}") ?: "{}")
            }.getOrDefault(JSONObject()).optString(questionId)
                .takeIf { it in setOf("hint", "chinese") }
        }
        outcomes.put(
            JSONObject()
                .put("id", questionId)
                .put("selected", selected ?: JSONObject.NULL)
                .put("correct", correct)
                .put("assisted", usedAssistance)
                .apply { resolvedAssistanceMode?.let { put("assistanceMode", it) } }
        )
        val seen = ids(track, "seen") + questionId
        val wrong = ids(track, "wrong").toMutableSet()
        if (correct) wrong -= questionId else wrong += questionId
        val editor = store.edit()
            .putString(sessionKey("practice_outcomes", track), outcomes.toString())
            .putStringSet(key(track, "seen"), seen)
            .putStringSet(key(track, "wrong"), wrong)
            .putString(todayKey(track), LocalDate.now().toString())
            .putInt(todayCountKey(track), completedToday(track) + 1)
        recordLearning(editor, track, questionId, correct, queue.getOrNull(position))
        // Recent and checkpoint writes need the queued question to match. With an empty queue,
        // recordLearning gets null and neither of them is written.
        queue.getOrNull(position)?.takeIf { it.id == questionId }?.let { question ->
            recordRecent(
                editor,
                track,
                listOf(Triple(question, correct, !usedAssistance && selected != null)),
                resolvedAssistanceMode
            )
        }
        recordDay(editor, track, 1, if (correct) 1 else 0)
        queueNative(
            editor,
            listOf(
                JSONObject()
                    .put("kind", "answer").put("goal", track.name)
                    .put("questionId", questionId)
                    .put("selected", selected ?: JSONObject.NULL)
                    .put("correct", correct)
            )
        )
        queue.getOrNull(position)?.takeIf { it.id == questionId }?.let { question ->
            editor.putString(
                sessionKey("practice", track),
                checkpointData(track, queue, position, selected, question).toString()
            )
        }
        // All writes go through one editor and a synchronous commit, so outcomes, seen, wrong and
        // the checkpoint are saved together.
        editor.commit()
        ProReminder.practiceChanged(learningContext, track)
    }

    fun beginPractice(track: ProTrack) {
        // A daily session archives the previous round, then starts an empty round for today and
        // drops the checkpoint. Outcomes and help markers are cleared for every session type.
        if (practiceSession == "daily") {
            prepareDaily(track)
            archiveDaily(track, ProDailyRound.decode(store.getString(dailyKey(track), null)))
            store.edit()
                .remove(sessionKey("practice", track))
                .putString(
                    dailyKey(track),
                    ProDailyRound(LocalDate.now().toString(), emptyList()).encode()
                ).commit()
        }
        store.edit()
            .remove(sessionKey("practice_outcomes", track))
            .remove(sessionKey("practice_help", track))
            .remove(sessionKey("practice_help_modes", track)).commit()
    }
}

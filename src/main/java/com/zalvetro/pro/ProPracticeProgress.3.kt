package com.zalvetro.pro

import android.content.Context
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject

class ProPracticeProgress(private val learningContext: Context) {

    private val prefs = learningContext.getSharedPreferences("pro_practice", Context.MODE_PRIVATE)
    private val practiceSession = ProResumePolicy.sessionId(ProResumeMode.PRACTICE, prefs, ProPracticeLegacyMigration)
    /**
     * "daily" and "legacy" are session ids, not modes; any other id is stored as the mode, such as
     * "RANDOM".
     */
    private val sessionMode = practiceSession.takeIf { it != "daily" && it != "legacy" }
    private val sessionTitle = if (practiceSession == "daily") "每日练习" else null

    internal fun createDailyPlan(track: ProTrack, questions: List<ProQuestion>): List<ProQuestion> {
        prepareDaily(track)
        // prepareDaily runs first so a round for this track should already be stored; if none
        // decodes, the !! throws.
        val round = ProDailyRound.decode(prefs.getString(dailyKey(track), null))!!
        // A round that already has question ids keeps today's plan unchanged instead of generating
        // a new one.
        if (round.questionIds.isNotEmpty()) return dailyQuestions(track, questions)
        val dailyQuestions = questions.filter { question -> question.tracks.any { it in learningTracks(track) } }
        val categories = ProGoalContent.categories(
            loadPracticeCategories(learningContext),
            track,
            dailyQuestions.map { it.id }.toSet()
        )
        val glossary = ProPracticeWords.domainGlossary(
            learningContext.assets.open("pro-word-glossary.v1.json").bufferedReader().use { it.readText() }
        )
        val features = dailyQuestions.associate { question ->
            val category = categories.firstOrNull { question.id in it.questionIds }
            question.id to ProDailyQuestionFeatures(
                category?.titleZh.orEmpty(),
                category?.id.orEmpty(),
                ProPracticeWords.keywords(question.italian, glossary, 1).isNotEmpty()
            )
        }
        val roundPrefs = learningContext.getSharedPreferences("pro_onboarding", Context.MODE_PRIVATE)
        val snapshot = snapshot(track)
        val plan = ProDailyPracticeEngine.generate(
            dailyQuestions,
            snapshot.wrongIds,
            snapshot.favoriteIds,
            // Older installs stored the level as an index into these options.
            roundPrefs.getString("v2.level", null)
                ?: listOf("完全看不懂", "能看懂一点", "题目大概能看懂", "已经考过一次")
                    .getOrNull(roundPrefs.getInt("italian_level", -1)),
            roundPrefs.getString("biggest_fear", null),
            features,
            track = track,
        )
        prefs.edit().putString(
            dailyKey(track),
            round.copy(
                questionIds = plan.questions.map { it.id },
                reasons = plan.reasons.mapValues { it.value.raw },
                blocks = plan.blocks,
                dailyTarget = StudyPolicy.dailyQuestionTarget(track.name),
            ).encode()
        ).commit()
        return plan.questions
    }

    internal fun dailyReason(track: ProTrack, questionId: String): ProDailyReason? {
        val round = ProDailyRound.decode(prefs.getString(dailyKey(track), null)) ?: return null
        // A round from another day gives no reason.
        if (round.date != LocalDate.now().toString()) return null
        return ProDailyReason.entries.firstOrNull { it.raw == round.reasons[questionId] }
    }

    fun saveCheckpoint(track: ProTrack, queue: List<ProQuestion>, position: Int, answer: Boolean?, shuffled: Boolean? = null) {
        // A queue holding a question outside this track's learning tracks is not saved.
        if (queue.isNotEmpty() && queue.any { question -> question.tracks.none { it in learningTracks(track) } }) return
        val current = queue.getOrNull(position)
        val key = sessionKey("practice", track)
        if (practiceSession == "daily") {
            prepareDaily(track)
            val round = ProDailyRound.decode(prefs.getString(dailyKey(track), null))!!
            // An empty queue keeps the round's stored ids. The round is completed only when
            // position is past the end, e.g. position 10 in a 10-question queue.
            val ids = queue.map { it.id }.ifEmpty { round.questionIds }
            prefs.edit().putString(
                dailyKey(track),
                round.copy(questionIds = ids, completed = current == null && ids.isNotEmpty()).encode()
            ).commit()
        }
        // A position outside the queue clears the checkpoint instead of saving it.
        if (current == null) {
            prefs.edit().remove(key).commit()
            return
        }
        val data = checkpointData(track, queue, position, answer, current)
        // An explicit shuffled value overrides the one checkpointData derived.
        shuffled?.let { data.put("shuffled", it) }
        prefs.edit().putString(key, data.toString()).commit()
    }

    private fun checkpointData(track: ProTrack, queue: List<ProQuestion>, position: Int, answer: Boolean?, current: ProQuestion): JSONObject {
        return JSONObject().apply {
            put("ids", JSONArray(queue.map { it.id }))
            put("position", position)
            put("answer", answer ?: JSONObject.NULL)
            put("signature", signature(current))
            put("signatures", JSONObject(queue.associate { it.id to signature(it) }))
            // The previous checkpoint is read before it is overwritten so shuffled, mode and title
            // carry over; unreadable JSON counts as empty.
            val stored = runCatching { JSONObject(prefs.getString(sessionKey("practice", track), "{}")!!) }.getOrDefault(JSONObject())
            put("shuffled", stored.optBoolean("shuffled", sessionMode == "RANDOM" || stored.optString("mode") == "RANDOM"))
            // A stored JSON null can read back as the text "null", so that is treated like a
            // missing mode.
            put("mode", sessionMode ?: stored.optString("mode").takeUnless { it.isBlank() || it == "null" } ?: JSONObject.NULL)
            put("title", sessionTitle ?: stored.optString("title").takeUnless { it.isBlank() || it == "null" } ?: JSONObject.NULL)
        }
    }

    fun checkpoint(track: ProTrack, questions: List<ProQuestion>): Checkpoint? {
        // Any missing field or malformed JSON makes this return null.
        return runCatching {
            if (practiceSession == "legacy") migrateLegacySession(track)
            val raw = prefs.getString(sessionKey("practice", track), null) ?: return null
            val data = JSONObject(raw)
            val ids = data.getJSONArray("ids")
            val byId = questions.filter { question -> question.tracks.any { it in learningTracks(track) } }.associateBy { it.id }
            // If any saved id is no longer among this track's questions, the whole checkpoint is
            // dropped, not trimmed.
            val restored = (0 until ids.length()).map { byId[ids.getString(it)] ?: return null }
            val index = data.getInt("position")
            val current = restored.getOrNull(index) ?: return null
            // A changed signature for the current question invalidates the checkpoint.
            if (signature(current) != data.getString("signature")) return null
            // Checkpoints without per-question signatures skip this check.
            data.optJSONObject("signatures")?.let { signatures ->
                if (restored.any { signatures.optString(it.id) != signature(it) }) return null
            }
            val stored = practiceCheckpointAnswer(practiceOutcomes(track), current.id, data.takeUnless { it.isNull("answer") }?.getBoolean("answer"))
            Checkpoint(
                restored, index, stored,
                data.optString("mode").takeUnless { it.isBlank() || it == "null" },
                data.optString("title").takeUnless { it.isBlank() || it == "null" },
                data.optBoolean("shuffled", data.optString("mode") == "RANDOM")
            )
        }.getOrNull()
    }

    internal fun unfinishedCount(track: ProTrack): Int {
        // CAP_KB sessions are counted from a separate store. Exam sessions and sessions without
        // answers are ignored, and the largest remaining count wins.
        if (track == ProTrack.CAP_KB) return capProgress()?.sessions?.values.orEmpty()
            .filter { it.mode != "exam" && !it.completed && it.answers.isNotEmpty() }
            .maxOfOrNull { (it.questions.size - it.answers.size).coerceAtLeast(0) } ?: 0
        val prefix = "practice.v2.${track.name}."
        // Only sessions with at least one recorded outcome and a valid position count as unfinished.
        return prefs.all.mapNotNull { (key, value) ->
            if (!key.startsWith(prefix) || value !is String) return@mapNotNull null
            runCatching {
                val data = JSONObject(value)
                val ids = data.getJSONArray("ids")
                val questionIds = (0 until ids.length()).map(ids::getString).toSet()
                // Outcomes use the same suffix as the session key, e.g. practice.v2.<track>.daily
                // pairs with practice_outcomes.v2.<track>.daily.
                val outcomes = JSONArray(prefs.getString("practice_outcomes.v2.${track.name}.${key.removePrefix(prefix)}", "[]"))
                val answered = (0 until outcomes.length()).mapNotNull { outcomes.optJSONObject(it)?.optString("id") }.toSet()
                if ((answered intersect questionIds).isEmpty() || data.optInt("position", -1) !in ids.let { 0 until it.length() }) return@runCatching 0
                (questionIds.size - answered.intersect(questionIds).size).coerceAtLeast(0)
            }.getOrDefault(0)
        }.maxOrNull() ?: 0
    }

}

/*
 * Persists a learner's practice progress per track as JSON strings and string sets in one private
 * preferences file, and keeps it in step with a server event log. Each instance is tied to an
 * optional session id, mode and title, and forSession creates siblings over the same file. Writers
 * of answers, favorites, notes, reasons and lessons stage their changes on one editor, append
 * pending envelopes to native.events through queueNative, and commit once. synchronize uploads
 * pending envelopes and feeds remote pages to applyNativePage, which rebuilds the same keys from
 * events. CAP_KB is mostly read from the cap_kb.v1 JSON through ProCapProgress.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject

/**
 * Percentage of seen questions not in the wrong set, rounded down by integer division; for example
 * 7 seen and 2 wrong gives 500 / 7 = 71, shown as 71%. An empty seen set shows a dash instead of
 * dividing by zero.
 */
internal fun ProPracticeSnapshot.accuracyText(): String = when {
    seenIds.isEmpty() -> "—"
    else -> "${(seenIds.size - wrongIds.size) * 100 / seenIds.size}%"
}

/**
 * Upper bound on how many pending envelopes one synchronize call uploads after sorting by upload
 * order; the rest stay pending for a later run.
 */
private const val pendingNativeLimit = 100

// Keeps per-session practice progress in shared preferences: session keys, legacy migration,
// last bank session, question signatures and the daily round with its outcomes and targets.
class ProPracticeProgress(
    context: Context,
    private val practiceSession: String? = null,
    private val sessionMode: String? = null,
    private val sessionTitle: String? = null
) {
    /**
     * Set while synchronize is talking to the server and cleared in its finally block, so a second
     * call on the same instance returns at once instead of uploading the same pending events
     * twice. Instances made by forSession have their own flag.
     */
    private var syncing = false

    /**
     * Compose state holding the status line shown to the user; only setSyncMessage changes it,
     * from resetLearningData and synchronize.
     */
    var syncMessage by mutableStateOf("\u5c1a\u672a\u540c\u6b65")
        private set

    /**
     * The application context outlives any activity that built this object; it is also cast to
     * ProLearningContext, whose owner decides whether events are queued and whether sync runs.
     */
    private val learningContext = context.applicationContext
    private val prefs = context.applicationContext
        .getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
    /**
     * Alias of prefs; both names read and write the same preferences file.
     */
    private val store: SharedPreferences get() = prefs
    /**
     * Maps a question id to the exact question instance last hashed and its digest. A hit needs
     * the same object (===), so a reloaded question with an equal id is hashed again, which picks
     * up changed text or answer.
     */
    private val signatureCache = mutableMapOf<String, Pair<ProQuestion, String>>()

    /**
     * Returns a new instance over the same preferences file with its own session fields and empty
     * caches; the current instance is left unchanged. unfinishedSession uses it to read every
     * stored session.
     */
    fun forSession(
        id: String,
        mode: String? = null,
        title: String? = null
    ): ProPracticeProgress {
        return ProPracticeProgress(learningContext, id, mode, title)
    }

    /**
     * Builds the per-session key for a record kind such as practice or practice_outcomes. Calling
     * any session-bound method on an instance created without a session id throws
     * IllegalArgumentException here.
     */
    private fun sessionKey(kind: String, track: ProTrack): String =
        practiceSessionKey(
            kind,
            track.name,
            requireNotNull(practiceSession) { "A practice session is required" }
        )

    /**
     * Copies the entries that legacyPracticeSessionCopies derives from the whole preferences map
     * back into it, writing only String, Boolean and string-set values and skipping other types.
     * With nothing to copy it returns without opening an editor; otherwise it commits
     * synchronously so the reads that follow see the copies.
     */
    private fun migrateLegacySession(track: ProTrack) {
        val legacyEntries = legacyPracticeSessionCopies(prefs.all, track.name)
        if (legacyEntries.isEmpty()) return
        prefs.edit().apply {
            legacyEntries.forEach { (key, value) ->
                when (value) {
                    is String -> putString(key, value)
                    is Boolean -> putBoolean(key, value)
                    is Set<*> -> putStringSet(key, value.filterIsInstance<String>().toSet())
                }
            }
            commit()
        }
    }

    /**
     * Resolves which bank session to resume: after migrating legacy data it prefers the id saved
     * by rememberBankSession, falls back to legacy when a legacy practice checkpoint exists, and
     * returns null otherwise.
     */
    fun lastBankSession(track: ProTrack): String? {
        migrateLegacySession(track)
        prefs.getString("practice_last_bank.v2.${track.name}", null)?.let { return it }
        return "legacy".takeIf {
            prefs.contains(practiceSessionKey("practice", track.name, "legacy"))
        }
    }

    /**
     * The daily round is never remembered as the last bank session, so lastBankSession keeps
     * pointing at the previous non-daily bank.
     */
    fun rememberBankSession(track: ProTrack, id: String) {
        if (id != "daily") {
            prefs.edit().putString("practice_last_bank.v2.${track.name}", id).commit()
        }
    }

    /**
     * Fingerprints a question as lowercase hex of SHA-256 over id, Italian text, answer and source
     * version joined by |, giving 64 characters. Checkpoints, review rows, recent answers and exam
     * saves store it, and a later mismatch means the question content changed, so the stored
     * record is ignored or restarted.
     */
    private fun signature(question: ProQuestion): String = run {
        signatureCache[question.id]
            ?.takeIf { it.first === question }
            ?.let { return@run it.second }
        MessageDigest.getInstance("SHA-256")
            .digest(
                "${question.id}|${question.italian}|${question.answer}|${question.sourceVersion}"
                    .toByteArray()
            )
            .joinToString("") { byte -> "%02x".format(byte) }
            .also { signatureCache[question.id] = question to it }
    }

    /**
     * One daily round per track under a v3 key; the round's session records live under the fixed
     * session id daily through dailySessionKey.
     */
    private fun dailyKey(track: ProTrack) = "daily_round.v3.${track.name}"
    private fun dailySessionKey(kind: String, track: ProTrack) =
        practiceSessionKey(kind, track.name, "daily")

    /**
     * Makes sure today's daily round exists for a non-CAP track before anything reads it. A
     * missing or unreadable round is rebuilt from the daily checkpoint ids and the recorded
     * outcome ids and stamped with today; a round from another date is archived and replaced by an
     * empty one.
     */
    fun prepareDaily(track: ProTrack, today: LocalDate = LocalDate.now()) {
        // CAP_KB keeps its daily sessions inside the cap_kb.v1 progress, so no round is stored
        // here.
        if (track == ProTrack.CAP_KB) return
        val key = dailyKey(track)
        // Rebuild example: checkpoint ids [a, b] with an outcome for a gives ids [a, b], not ended
        // but started; no checkpoint but outcomes for a and c gives ids [a, c] marked ended,
        // because answers remain while the queue is gone.
        val saved = ProDailyRound.decode(prefs.getString(key, null)) ?: run {
            val savedQuestionIds = runCatching {
                JSONObject(prefs.getString(dailySessionKey("practice", track), "{}")!!)
                    .optJSONArray("ids")
            }.getOrNull()
                ?.let { ids -> (0 until ids.length()).map(ids::getString).distinct() }
                .orEmpty()
            val outcomes = runCatching {
                JSONArray(prefs.getString(dailySessionKey("practice_outcomes", track), "[]"))
            }.getOrNull() ?: JSONArray()
            val outcomeIds = (0 until outcomes.length()).mapNotNull {
                outcomes.optJSONObject(it)?.optString("id")
            }.distinct()
            val ended = savedQuestionIds.isEmpty() && outcomeIds.isNotEmpty()
            val started = savedQuestionIds.isNotEmpty() || outcomeIds.isNotEmpty()
            ProDailyRound(
                today.toString(),
                savedQuestionIds.takeIf { it.isNotEmpty() } ?: outcomeIds,
                ended,
                started
            ).also { prefs.edit().putString(key, it.encode()).commit() }
        }
        // A round already dated today, including one just rebuilt above, needs no further work.
        if (saved.date == today.toString()) return
        // A round from an earlier day is archived and today starts with an empty round.
        archiveDaily(track, saved)
        // The session records are removed only after archiveDaily has read them into the archive
        // entry; the reverse order would archive nulls.
        prefs.edit()
            .remove(dailySessionKey("practice", track))
            .remove(dailySessionKey("practice_outcomes", track))
            .remove(dailySessionKey("practice_help", track))
            .remove(dailySessionKey("practice_help_modes", track))
            .putString(
                key,
                ProDailyRound(today.toString(), emptyList()).encode()
            )
            .commit()
    }

    /**
     * Saves a finished round together with the raw daily checkpoint, outcomes and help-mode
     * strings (JSON null when absent) and the help ids. Rounds that are null or hold no question
     * ids are not archived.
     */
    private fun archiveDaily(
        track: ProTrack,
        round: ProDailyRound?
    ) {
        if (round == null || round.questionIds.isEmpty()) return
        val record = JSONObject()
            .put("round", round.encode())
            .put(
                "checkpoint",
                prefs.getString(dailySessionKey("practice", track), null) ?: JSONObject.NULL
            )
            .put(
                "outcomes",
                prefs.getString(dailySessionKey("practice_outcomes", track), null) ?: JSONObject.NULL
            )
            .put(
                "help_modes",
                prefs.getString(dailySessionKey("practice_help_modes", track), null)
                    ?: JSONObject.NULL
            )
        // The help set is sorted so the archived array has a stable order; a missing set becomes
        // an empty array.
        val savedHelp = prefs.getStringSet(dailySessionKey("practice_help", track), emptySet())
            ?.sorted()
            .orEmpty()
        record.put("help", JSONArray(savedHelp))
        // The random UUID suffix lets several rounds from the same date be archived without
        // overwriting each other; studyDayTargets later scans this key prefix.
        prefs.edit()
            .putString("daily_archive.v3.${track.name}.${round.date}.${UUID.randomUUID()}",
                record.toString())
            .commit()
    }

    /**
     * Outcomes count only for today's round: a missing or older round yields an empty list, and
     * unreadable outcome JSON is treated as an empty array before round.firstAttempts filters it.
     */
    fun dailyOutcomes(track: ProTrack, today: LocalDate = LocalDate.now()): List<JSONObject> {
        val round = ProDailyRound.decode(prefs.getString(dailyKey(track), null))
            ?: return emptyList()
        if (round.date != today.toString()) return emptyList()
        val values = runCatching {
            JSONArray(prefs.getString(dailySessionKey("practice_outcomes", track), "[]"))
        }.getOrNull()
        return round.firstAttempts(values ?: JSONArray())
    }

    /**
     * True only when today's round exists and is either flagged ended or judged complete by
     * round.isComplete over today's outcomes; a round from another date is never finished.
     */
    fun dailyFinished(track: ProTrack): Boolean {
        val round = ProDailyRound.decode(prefs.getString(dailyKey(track), null))
            ?: return false
        return round.date == LocalDate.now().toString()
                && (round.ended || round.isComplete(JSONArray(dailyOutcomes(track))))
    }

    /**
     * Number of questions planned for today. CAP_KB counts today's cap session questions when
     * there are any; other tracks use the expectedTarget of today's non-empty round. Both fall
     * back to StudyPolicy.dailyQuestionTarget, so a day without a plan still shows the policy
     * goal.
     */
    internal fun dailyTarget(track: ProTrack): Int {
        if (track == ProTrack.CAP_KB) {
            return capProgress()
                ?.dailySession(LocalDate.now().toString())
                ?.questions
                ?.size
                ?.takeIf { it > 0 }
                ?: StudyPolicy.dailyQuestionTarget(track.name)
        }
        return ProDailyRound.decode(prefs.getString(dailyKey(track), null))
            ?.takeIf { it.date == LocalDate.now().toString() && it.questionIds.isNotEmpty() }
            ?.expectedTarget
            ?: StudyPolicy.dailyQuestionTarget(track.name)
    }

    /**
     * Answers given today: CAP_KB reads the answer count of today's cap session, 0 when there is
     * none; other tracks count dailyOutcomes, which is empty for a stale round.
     */
    internal fun dailyCompleted(track: ProTrack): Int {
        if (track == ProTrack.CAP_KB) {
            return capProgress()
                ?.dailySession(LocalDate.now().toString())
                ?.answers
                ?.size
                ?: 0
        }
        return dailyOutcomes(track).size
    }

    // Maps each study date, today included, to the largest daily target recorded for it.
    internal fun studyDayTargets(track: ProTrack): Map<String, Int> {
        // Today is seeded first, so it appears even when no round is stored.
        val targets = mutableMapOf(LocalDate.now().toString() to dailyTarget(track))
        if (track == ProTrack.CAP_KB) {
            capProgress()?.sessions.orEmpty()
                .values
                .filter { it.mode.startsWith("daily:") && it.questions.isNotEmpty() }
                .forEach { session ->
                    val date = session.mode.removePrefix("daily:").take(10)
                    targets[date] = maxOf(targets[date] ?: 0, session.questions.size)
                }
        } else {
            // Ignores rounds that never got question ids, so the empty rounds written at a day
            // change add no target.
            fun include(round: ProDailyRound?) {
                if (round == null || round.questionIds.isEmpty()) return
                targets[round.date] = maxOf(targets[round.date] ?: 0, round.expectedTarget)
            }
            include(ProDailyRound.decode(prefs.getString(dailyKey(track), null)))
            // Archived rounds are read back from the JSON written by archiveDaily; a non-string
            // value or a missing round field becomes null through runCatching, and include skips
            // anything that does not decode to a round.
            prefs.all
                .filterKeys { it.startsWith("daily_archive.v3.${track.name}.") }
                .values
                .forEach { value ->
                    include(
                        ProDailyRound.decode(
                            runCatching {
                                JSONObject(value as String).getString("round")
                            }.getOrNull()
                        )
                    )
                }
        }
        return targets
    }

    /**
     * Maps today's round ids back to question objects in round order, keeping only questions in
     * the track's learning tracks; ids that no longer resolve are dropped, and a stale or missing
     * round yields an empty list.
     */
    fun dailyQuestions(track: ProTrack, questions: List<ProQuestion>): List<ProQuestion> {
        val round = ProDailyRound.decode(prefs.getString(dailyKey(track), null))
            ?: return emptyList()
        if (round.date != LocalDate.now().toString()) return emptyList()
        val savedQuestions = questions
            .filter { question -> question.tracks.any { it in learningTracks(track) } }
            .associateBy { it.id }
        return round.questionIds.mapNotNull(savedQuestions::get)
    }

    /**
     * Returns today's plan, generating it once per day: after prepareDaily, a round that already
     * has ids is replayed through dailyQuestions. Otherwise each eligible question gets features
     * (category title and id, and whether its Italian text holds at least one glossary keyword),
     * the engine picks from these plus wrong and favorite ids and onboarding answers, and the ids,
     * reasons, blocks and policy target are committed into the round.
     */
    internal fun createDailyPlan(track: ProTrack, questions: List<ProQuestion>): List<ProQuestion> {
        prepareDaily(track)
        val round = ProDailyRound.decode(prefs.getString(dailyKey(track), null))!!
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
        // The first category listing a question wins; a question in no category gets empty title
        // and id strings.
        val features = dailyQuestions.associate { question ->
            val category = categories.firstOrNull { question.id in it.questionIds }
            question.id to ProDailyQuestionFeatures(
                category?.titleZh.orEmpty(),
                category?.id.orEmpty(),
                ProPracticeWords.keywords(question.italian, glossary, 1).isNotEmpty()
            )
        }
        // Onboarding answers come from a separate preferences file; without a v2 level, a stored
        // index 1 yields the second option, and a missing index reads as -1, which getOrNull turns
        // into null.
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
            goal = track,
        )
        // Only the plan fields change; copy keeps the round's date and flags. targetCount stores
        // the policy target rather than plan.questions.size.
        prefs.edit().putString(
            dailyKey(track),
            round.copy(
                questionIds = plan.questions.map { it.id },
                reasons = plan.reasons.mapValues { it.value.raw },
                blocks = plan.blocks,
                targetCount = StudyPolicy.dailyQuestionTarget(track.name),
            ).encode()
        ).commit()
        return plan.questions
    }

    /**
     * Looks up why a question is in today's plan by matching the stored raw string to
     * ProDailyReason entries; a stale round, unknown question or unrecognised raw value gives
     * null.
     */
    internal fun dailyReason(track: ProTrack, questionId: String): ProDailyReason? {
        val round = ProDailyRound.decode(prefs.getString(dailyKey(track), null)) ?: return null
        if (round.date != LocalDate.now().toString()) return null
        return ProDailyReason.entries.firstOrNull { it.raw == round.reasons[questionId] }
    }

    /**
     * Persists where the learner is in a queue. A position past the end (current null) means the
     * queue is finished: the checkpoint is deleted, and for the daily session the round is flagged
     * ended. For example a queue of 10 at position 10 ends the round, while position 3 saves the
     * fourth question.
     */
    fun saveCheckpoint(track: ProTrack, queue: List<ProQuestion>, position: Int, answer: Boolean?, shuffled: Boolean? = null) {
        // A queue holding a question outside this track's learning tracks is not saved.
        if (queue.isNotEmpty() && queue.any { question -> question.tracks.none { it in learningTracks(track) } }) return
        val current = queue.getOrNull(position)
        val key = sessionKey("practice", track)
        // The daily round mirrors the queue ids, so a reordered daily queue is stored in the
        // round; an empty queue keeps the round's previous ids, and ended needs at least one id.
        if (practiceSession == "daily") {
            prepareDaily(track)
            val round = ProDailyRound.decode(prefs.getString(dailyKey(track), null))!!
            val ids = queue.map { it.id }.ifEmpty { round.questionIds }
            prefs.edit().putString(
                dailyKey(track),
                round.copy(questionIds = ids, ended = current == null && ids.isNotEmpty()).encode()
            ).commit()
        }
        if (current == null) {
            prefs.edit().remove(key).commit()
            return
        }
        val data = checkpointData(track, queue, position, answer, current)
        // An explicit shuffled argument overrides the value checkpointData inherits from the
        // stored checkpoint.
        shuffled?.let { data.put("shuffled", it) }
        prefs.edit().putString(key, data.toString()).commit()
    }

    /**
     * Serializes a checkpoint: ids, position, answer or JSON null, the current question's
     * signature and a signature per queued id. Shuffled, mode and title come from this instance
     * when set and otherwise from the previously stored checkpoint, so saves by an instance
     * without a mode keep the original values.
     */
    private fun checkpointData(track: ProTrack, queue: List<ProQuestion>, position: Int, answer: Boolean?, current: ProQuestion): JSONObject {
        return JSONObject().apply {
            put("ids", JSONArray(queue.map { it.id }))
            put("position", position)
            put("answer", answer ?: JSONObject.NULL)
            put("signature", signature(current))
            put("signatures", JSONObject(queue.associate { it.id to signature(it) }))
            val stored = runCatching { JSONObject(prefs.getString(sessionKey("practice", track), "{}")!!) }.getOrDefault(JSONObject())
            // A stored shuffled flag is kept; without one it defaults to true when this instance
            // or the stored checkpoint is in RANDOM mode.
            put("shuffled", stored.optBoolean("shuffled", sessionMode == "RANDOM" || stored.optString("mode") == "RANDOM"))
            // optString returns the text null for a JSON null, so that text and blanks are treated
            // as absent.
            put("mode", sessionMode ?: stored.optString("mode").takeUnless { it.isBlank() || it == "null" } ?: JSONObject.NULL)
            put("title", sessionTitle ?: stored.optString("title").takeUnless { it.isBlank() || it == "null" } ?: JSONObject.NULL)
        }
    }

    /**
     * Restores the saved checkpoint only when it still fits the question bank, returning null
     * otherwise. Every stored id must resolve to a question in the track's learning tracks, the
     * position must be inside the queue, and the current question's signature must match; when the
     * per-question signatures map exists, every entry must match too. Any parse error also yields
     * null through runCatching.
     */
    fun checkpoint(track: ProTrack, questions: List<ProQuestion>): Checkpoint? {
        return runCatching {
            if (practiceSession == "legacy") migrateLegacySession(track)
            val raw = prefs.getString(sessionKey("practice", track), null) ?: return null
            val data = JSONObject(raw)
            val ids = data.getJSONArray("ids")
            val byId = questions.filter { question -> question.tracks.any { it in learningTracks(track) } }.associateBy { it.id }
            // return null inside these inline lambdas leaves checkpoint itself, so one unknown id
            // discards the whole checkpoint rather than shortening the queue.
            val restored = (0 until ids.length()).map { byId[ids.getString(it)] ?: return null }
            val index = data.getInt("position")
            val current = restored.getOrNull(index) ?: return null
            if (signature(current) != data.getString("signature")) return null
            data.optJSONObject("signatures")?.let { signatures ->
                if (restored.any { signatures.optString(it.id) != signature(it) }) return null
            }
            // The stored answer is reconciled with the session outcomes through
            // practiceCheckpointAnswer; a JSON null answer is passed as null.
            val stored = practiceCheckpointAnswer(practiceOutcomes(track), current.id, data.takeUnless { it.isNull("answer") }?.getBoolean("answer"))
            Checkpoint(
                restored, index, stored,
                data.optString("mode").takeUnless { it.isBlank() || it == "null" },
                data.optString("title").takeUnless { it.isBlank() || it == "null" },
                data.optBoolean("shuffled", data.optString("mode") == "RANDOM")
            )
        }.getOrNull()
    }

    /**
     * Largest number of unanswered questions over this track's resumable sessions, 0 when there
     * are none. For CAP_KB, exam sessions, completed ones and those without answers are skipped.
     */
    internal fun unfinishedCount(track: ProTrack): Int {
        if (track == ProTrack.CAP_KB) return capProgress()?.sessions?.values.orEmpty()
            .filter { it.mode != "exam" && !it.completed && it.answers.isNotEmpty() }
            .maxOfOrNull { (it.questions.size - it.answers.size).coerceAtLeast(0) } ?: 0
        val prefix = "practice.v2.${track.name}."
        // Only sessions with at least one recorded outcome and a valid position count as unfinished.
        return prefs.all.mapNotNull { (key, value) ->
            if (!key.startsWith(prefix) || value !is String) return@mapNotNull null
            // A session's remaining count is its distinct checkpoint ids minus those answered in
            // that session's outcomes; for example 20 ids with 5 answered gives 15. A parse
            // failure counts as 0.
            runCatching {
                val data = JSONObject(value)
                val ids = data.getJSONArray("ids")
                val questionIds = (0 until ids.length()).map(ids::getString).toSet()
                // Outcomes are looked up under the practice_outcomes.v2 key with the same track
                // and session suffix as the checkpoint key.
                val outcomes = JSONArray(prefs.getString("practice_outcomes.v2.${track.name}.${key.removePrefix(prefix)}", "[]"))
                val answered = (0 until outcomes.length()).mapNotNull { outcomes.optJSONObject(it)?.optString("id") }.toSet()
                if ((answered intersect questionIds).isEmpty() || data.optInt("position", -1) !in ids.let { 0 until it.length() }) return@runCatching 0
                (questionIds.size - answered.intersect(questionIds).size).coerceAtLeast(0)
            }.getOrDefault(0)
        }.maxOrNull() ?: 0
    }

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
    private var capProgressCache: Pair<String?, ProCapProgress?>? = null

    /**
     * Session ids are sorted before the search and maxByOrNull keeps the first maximum, so when
     * sessions a and b both have 3 left, a is chosen. Each candidate is read through its own
     * forSession instance.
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
                // A session whose checkpoint no longer restores, for example after a question's
                // text changed, is skipped.
                val checkpoint = progress.checkpoint(track, questions) ?: return@mapNotNull null
                val answered = progress.practiceOutcomes(track)
                    .let { array ->
                        (0 until array.length())
                            .mapNotNull { index -> array.optJSONObject(index)?.optString("id") }
                            .toSet()
                    }
                // Answers count only when their id is in the checkpoint queue, so outcomes for
                // questions outside the queue do not lower the remaining number.
                val expected = checkpoint.questions.map { it.id }.toSet()
                val answeredInSession = answered.intersect(expected).size
                val remaining = expected.size - answeredInSession
                if (answeredInSession == 0 || remaining <= 0) null
                else Triple(sessionId, checkpoint, remaining)
            }
            .maxByOrNull { it.third }
            ?.let { it.first to it.second }

    /**
     * Parses cap_kb.v1 into ProCapProgress, reusing the last result while the stored string is
     * unchanged; a parse failure is cached as null too, so the same unreadable string is not
     * parsed again on every call.
     */
    internal fun capProgress(): ProCapProgress? {
        val raw = prefs.getString("cap_kb.v1", null)
        capProgressCache?.takeIf { it.first == raw }?.let { return it.second }
        val progress = runCatching { ProCapProgress(raw) }.getOrNull()
        capProgressCache = raw to progress
        return progress
    }

    /**
     * Gathers a track's practice state into one value. For CAP_KB, seen, wrong and favorites come
     * from the cap progress and today's count from its study-day totals, while reviews and reasons
     * stay empty. Lesson completion subtracts the unlearned set in both branches, which is how
     * toggleLessonCompleted undoes a completion.
     */
    fun snapshot(track: ProTrack): ProPracticeSnapshot {
        if (track == ProTrack.CAP_KB) {
            val capProgress = capProgress()
            // studyDays maps a date to a pair whose first value serves as today's total; no entry
            // means 0.
            val today = capProgress?.studyDays()?.get(LocalDate.now().toString())?.first ?: 0
            // Lesson quiz results live in another preferences file under track|lessonId keys;
            // entries that are not JSON strings are skipped.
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
            return ProPracticeSnapshot(
                seenIds = capProgress?.seen?.toSet().orEmpty(),
                wrongIds = capProgress?.wrong?.toSet().orEmpty(),
                favoriteIds = capProgress?.favorites?.toSet().orEmpty(),
                completedLessonIds = ids(track, "completed_lesson") - ids(track, "unlearned_lesson"),
                completedToday = today,
                quizResults = lessonQuiz,
                weakLessonIds = ids(track, "weak_lesson")
            )
        }
        val seen = ids(track, "seen")
        val wrong = ids(track, "wrong")
        val favorite = ids(track, "favorite")
        val completed = ids(track, "completed_lesson") - ids(track, "unlearned_lesson")
        val weakLessons = ids(track, "weak_lesson")
        // completedToday gives 0 when the stored count belongs to an earlier day.
        val todayCompleted = completedToday(track)
        // Mistake reasons are stored as reason.<track>.<questionId>; non-string values are
        // ignored.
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
        // Spaced-review rows written by recordLearning and applyNativePage, keyed by question id.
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

    /**
     * Updates a question's spaced-review row inside the caller's editor; the caller commits. A row
     * whose signature differs from the current question starts over from an empty object. A
     * correct answer adds 1 to the streak unless a success was already recorded today, capped at
     * 5; a wrong answer resets it to 0 and adds a wrong.
     */
    private fun recordLearning(editor: SharedPreferences.Editor, track: ProTrack, id: String, correct: Boolean, question: ProQuestion?) {
        val key = "review.${track.name}.$id"
        // Without a question the signature is empty, so only rows also saved without a question
        // are continued.
        val signature = question?.let { signature(it) }.orEmpty()
        val previous = runCatching { JSONObject(prefs.getString(key, "{}")!!) }.getOrElse { JSONObject() }
        val base = if (previous.optString("signature") == signature) previous else JSONObject()
        val today = LocalDate.now().toString()
        val streak = if (correct) {
            val consecutiveToday = base.optString("success") == today
            (base.optInt("streak").coerceAtLeast(0) + if (consecutiveToday) 0 else 1).coerceAtMost(5)
        } else 0
        // Days until due by streak: 0 and 1 give 1, 2 gives 3, 3 gives 7, 4 gives 14 and 5 gives
        // 30. For example streak 2 with a success yesterday becomes 3 and is due in 7 days; the
        // cap at 5 keeps the index inside the list.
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

    /**
     * Study history newest first; ISO date strings sort chronologically as text, so descending
     * string order puts the latest day first. CAP_KB builds rows from cap progress counts; other
     * tracks pass the local day.<track>.<date> rows through ProPracticeMetadataSync.restoredDays
     * before sorting.
     */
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

    /**
     * Adds to today's totals for the track, starting from zero when the row is missing or
     * unreadable; the date key uses the device's default zone through LocalDate.now.
     */
    private fun recordDay(editor: SharedPreferences.Editor, track: ProTrack, total: Int, correct: Int) {
        val key = "$DAY_KEY${track.name}.${LocalDate.now()}"
        val previous = runCatching { JSONObject(prefs.getString(key, "{}")!!) }.getOrElse { JSONObject() }
        editor.putString(
            key,
            JSONObject()
                .put("total", previous.optInt("total") + total)
                .put("correct", previous.optInt("correct") + correct)
                .toString()
        )
    }

    /**
     * Builds answer stats from every study day's total and correct counts, and flags needsReview
     * when any day row carries a true needsReview field.
     */
    fun profileAnswerStats(track: ProTrack): ProProfileAnswerStats {
        val days = studyDays(track)
        return ProProfileAnswerStats
            .fromDays(days.map { (_, object_) ->
                object_.optInt("total") to object_.optInt("correct")
            })
            .copy(needsReview = studyDays(track).any { (_, object_) -> object_.optBoolean("needsReview") })
    }

    /**
     * Remembers that the learner used help on a question in this session. Once the question has an
     * outcome nothing changes, so help after answering does not mark the first attempt as
     * assisted. The id set and the mode map are written together in one commit.
     */
    fun markPracticeHelp(
        track: ProTrack,
        questionId: String,
        mode: String = "hint"
    ) {
        if (questionId in practiceAnsweredIds(track)) return
        val current = (store.getStringSet(sessionKey("practice_help", track), emptySet()) ?: emptySet())
            .toMutableSet()
        val modes = runCatching {
            JSONObject(store.getString(sessionKey("practice_help_modes", track), "{}") ?: "{}")
        }.getOrDefault(JSONObject())
        // A mode is only stored the first time help is marked for a question.
        if (current.add(questionId) && mode in setOf("hint", "chinese")) {
            // Modes other than hint and chinese still add the id but store no mode; recordAnswer
            // then saves the outcome without assistanceMode.
            modes.put(questionId, mode)
        }
        store.edit()
            .putStringSet(sessionKey("practice_help", track), current)
            .putString(sessionKey("practice_help_modes", track), modes.toString())
            .commit()
    }

    /**
     * Outcomes of the current session as a JSON array; a missing or unparsable value gives a new
     * empty array, so callers can append to it without touching storage until they save it.
     */
    fun practiceOutcomes(track: ProTrack): JSONArray = runCatching {
        JSONArray(store.getString(sessionKey("practice_outcomes", track), "[]") ?: "[]")
    }.getOrDefault(JSONArray())

    fun practiceAnswer(track: ProTrack, questionId: String): Boolean? =
        practiceAnswerFromOutcomes(practiceOutcomes(track), questionId)

    /**
     * Ids of answered questions in this session; outcomes without an id or with an empty one are
     * skipped.
     */
    fun practiceAnsweredIds(track: ProTrack): Set<String> =
        practiceOutcomes(track).let { outcomes ->
            (0 until outcomes.length()).mapNotNull {
                outcomes.optJSONObject(it)?.optString("id")?.takeIf(String::isNotEmpty)
            }.toSet()
        }

    /**
     * Records a finished mock exam in one commit. It returns without writing when the profile does
     * not match the track, any question lies outside the track's learning tracks, there are no
     * answers, or sessionId is already in the mock history, so a repeated call with the same id is
     * ignored.
     */
    fun recordExamAnswers(
        track: ProTrack,
        profile: ProExamProfile,
        answers: List<Pair<ProQuestion, Boolean?>>,
        usedSeconds: Int,
        sessionId: String = UUID.randomUUID().toString(),
        categories: Map<String, String> = emptyMap()
    ) {
        if (!profile.matches(track)) return
        if (answers.any { (question, _) -> question.tracks.none { it in learningTracks(track) } }) return
        if (answers.isEmpty() || mockHistory(track).any { it.id == sessionId }) return
        val seen = ids(track, "seen").toMutableSet()
        val wrong = ids(track, "wrong").toMutableSet()
        // An unanswered question has selected null, which never equals the answer, so it counts as
        // wrong and joins the wrong set; a correct one leaves it.
        answers.forEach { (question, selected) ->
            seen += question.id
            if (selected == question.answer) wrong -= question.id else wrong += question.id
        }
        val correct = answers.count { (question, selected) -> selected == question.answer }
        val wrongCount = answers.size - correct
        val snapshots = answers.map { (question, selected) ->
            ProExamAnswerSnapshot.from(question, selected, categories[question.id]).encode()
        }
        val snapshotJson = JSONArray(snapshots).toString()
        // The new entry goes first and the history keeps the 20 most recent. passed means mistakes
        // do not exceed profile.maxErrors; for example 4 wrong with maxErrors 3 fails, while 3
        // wrong passes.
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
        // Every exam answer updates its spaced-review row and enters the recent list as strict
        // with assistance mode italian.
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
        // The mock event carries only ids and selections; a receiving device rebuilds the scores
        // from its own question bank in applyNativePage.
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
        // Day totals, seen and wrong sets, today's count and the history go into the same editor
        // as the queued events, so one commit stores all of them together.
        recordDay(editor, track, answers.size, answers.size - wrongCount)
        editor.putStringSet(key(track, "seen"), seen)
            .putStringSet(key(track, "wrong"), wrong)
            .putString(todayKey(track), LocalDate.now().toString())
            .putInt(todayCountKey(track), completedToday(track) + answers.size)
            .putString(mockHistoryKey(track), JSONArray(nextHistory.map(::archiveJson)).toString())
            .commit()
        // Called after the commit, so it runs once the new data is stored.
        ProReminder.practiceChanged(learningContext, track)
    }

    /**
     * Mock history in stored order, newest first. CAP_KB entries are converted from cap progress
     * with a fixed display name; other tracks decode the stored array, dropping elements that are
     * not objects, and an unreadable array gives an empty list.
     */
    fun mockHistory(track: ProTrack): List<ProMockHistoryEntry> {
        if (track == ProTrack.CAP_KB) {
            return capProgress()?.history.orEmpty().map { entry ->
                ProMockHistoryEntry(
                    id = entry.id,
                    profileKey = entry.rule.id,
                    displayNameZh = "CAP KB",
                    completedAtEpochMs = entry.at,
                    questionCount = entry.questions.size,
                    correctCount = entry.correct,
                    mistakeCount = entry.wrong,
                    usedSeconds = entry.usedSeconds,
                    passed = entry.passed,
                    maxErrors = entry.rule.maxErrors,
                    durationSeconds = entry.rule.durationSeconds,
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

    /**
     * Records the first attempt at a question in the current session. It returns without writing
     * when the queue position does not hold questionId, when any queued question lies outside the
     * track's learning tracks, or when the session outcomes already hold this id, so later
     * attempts change nothing.
     */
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
        if (queue.isNotEmpty() && queue.getOrNull(position)?.id != questionId) return
        if (queue.any { question -> question.tracks.none { it in learningTracks(track) } }) return
        val outcomes = practiceOutcomes(track)
        if ((0 until outcomes.length()).any {
                outcomes.getJSONObject(it).optString("id") == questionId
            }
        ) return
        // Help used on this attempt is stored first, through its own commit, so the help lookup
        // below reads it.
        if (assisted && currentAssistanceMode in setOf("hint", "chinese")) {
            markPracticeHelp(track, questionId, requireNotNull(currentAssistanceMode))
        }
        // An answer counts as assisted when help was used now or earlier in the session.
        // Unassisted answers get mode italian; assisted ones get the stored hint or chinese mode,
        // or no mode when none was recorded.
        val usedAssistance = assisted ||
            questionId in store.getStringSet(sessionKey("practice_help", track), emptySet())!!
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
        // seen gains the question; the wrong set gains it on a wrong answer and loses it on a
        // correct one, so one correct answer clears an earlier mistake.
        val seen = ids(track, "seen") + questionId
        val wrong = ids(track, "wrong").toMutableSet()
        if (correct) wrong -= questionId else wrong += questionId
        val editor = store.edit()
            .putString(sessionKey("practice_outcomes", track), outcomes.toString())
            .putStringSet(key(track, "seen"), seen)
            .putStringSet(key(track, "wrong"), wrong)
            .putString(todayKey(track), LocalDate.now().toString())
            .putInt(todayCountKey(track), completedToday(track) + 1)
        // With an empty queue the question is null, so the review row is keyed on an empty
        // signature.
        recordLearning(editor, track, questionId, correct, queue.getOrNull(position))
        // Only answers matched to a question object reach the recent list; strict means no help
        // and an actual selection, so an answer with null selected is not strict.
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
        // The checkpoint is rewritten at the same position with the selected answer, so a restart
        // shows this question as answered rather than asking it again.
        queue.getOrNull(position)?.takeIf { it.id == questionId }?.let { question ->
            editor.putString(
                sessionKey("practice", track),
                checkpointData(track, queue, position, selected, question).toString()
            )
        }
        // One commit stores outcome, sets, counts, review row, recent list, day total, queued
        // event and checkpoint together.
        editor.commit()
        ProReminder.practiceChanged(learningContext, track)
    }

    /**
     * Starts a fresh attempt for this session by clearing its outcomes and help records. For the
     * daily session it also archives the current round, drops the checkpoint and stores an empty
     * round for today, so createDailyPlan generates a new plan.
     */
    fun beginPractice(track: ProTrack) {
        if (practiceSession == "daily") {
            prepareDaily(track)
            // Archiving happens before the removals below, while the round and session records can
            // still be read.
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

    /**
     * Appends one entry per answer with id, signature, correctness, strict flag, time and a fresh
     * syncID, keeping only the newest 2,000; for example 1,999 stored plus 3 new keeps 2,000 after
     * dropping the 2 oldest. Written into the caller's editor.
     */
    private fun recordRecent(editor: SharedPreferences.Editor, track: ProTrack, answers: List<Triple<ProQuestion, Boolean, Boolean>>, assistanceMode: String? = null) {
        val key = "recent_answers.v1.${track.name}"
        val old = runCatching { JSONArray(prefs.getString(key, "[]")) }.getOrNull() ?: JSONArray()
        val next = (0 until old.length()).mapNotNull { old.optJSONObject(it) }.toMutableList()
        answers.forEach { (question, correct, strict) ->
            val item = JSONObject().put("id", question.id).put("signature", signature(question)).put("correct", correct).put("strict", strict).put("at", System.currentTimeMillis()).put("syncID", UUID.randomUUID().toString())
            if (assistanceMode != null) item.put("assistanceMode", assistanceMode)
            next.add(item)
        }
        editor.putString(key, JSONArray(next.takeLast(2_000)).toString())
    }

    /**
     * Counts how many of the latest answers to questions in ids were wrong in a row. Entries are
     * walked newest first, kept only when their question is in the track and in ids, has a time
     * and still has the same signature, and counting stops at the first correct one; for example
     * wrong, wrong, correct gives 2.
     */
    internal fun consecutiveThemeMistakes(track: ProTrack, ids: Set<String>, questions: List<ProQuestion>): Int {
        val learningTracks = learningTracks(track)
        val signatures = questions.filter { question -> question.tracks.any { it in learningTracks } }.associateBy { it.id }
        val old = runCatching { JSONArray(prefs.getString("recent_answers.v1.${track.name}", "[]")) }.getOrNull() ?: JSONArray()
        return (old.length() - 1 downTo 0).mapNotNull { old.optJSONObject(it) }
            .filter { answer -> val question = signatures[answer.optString("id")]; question != null && question.id in ids && answer.optLong("at") > 0 && answer.optString("signature") == signature(question) }
            .takeWhile { !it.optBoolean("correct") }
            .size
    }

    /**
     * Collects recent answers still valid for the current question text, plus the wrong count,
     * passed mocks and direction stats. For CAP_KB the signatures come from the bundled
     * cap-kb.v1.json catalog and strict events map to mode italian; other tracks read the
     * recent_answers list and its stored mode.
     */
    internal fun readinessStats(track: ProTrack, questions: List<ProQuestion>): ProReadinessStats {
        val answers = if (track == ProTrack.CAP_KB) {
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
        // Direction readiness needs all three: at least 40 records, accuracy of at least 90 and a
        // streak of at least 10.
        return ProReadinessStats(answers, snapshot(track).wrongIds.size, mockHistory(track).count { it.passed }, direction.total, direction.accuracy, direction.total >= 40 && direction.accuracy >= 90 && direction.streak >= 10)
    }

    fun directionStats(track: ProTrack): ProDirectionStats =
        ProDirectionStats(ProDirectionRecords.read(prefs.getString("direction_records.v1.${track.name}", "[]") ?: "[]"))

    /**
     * Writes only when ProDirectionRecords.append changed the stored text, which avoids an empty
     * commit.
     */
    fun recordDirection(track: ProTrack, record: ProDirectionRecord) {
        val key = "direction_records.v1.${track.name}"
        val old = prefs.getString(key, "[]") ?: "[]"
        val next = ProDirectionRecords.append(old, record)
        if (next != old) prefs.edit().putString(key, next).commit()
    }

    /**
     * Counts every strict recent answer whose question still matches its stored signature, and how
     * many were wrong; repeated answers to one question each count.
     */
    fun strictStats(track: ProTrack, questions: List<ProQuestion>): RecentStats {
        val learningTracks = learningTracks(track)
        val signatures = questions.filter { question -> question.tracks.any { it in learningTracks } }.associateBy { it.id }
        val old = runCatching { JSONArray(prefs.getString("recent_answers.v1.${track.name}", "[]")) }.getOrNull() ?: JSONArray()
        val answers = (0 until old.length()).mapNotNull { old.optJSONObject(it) }
            .filter { answer -> val question = signatures[answer.optString("id")]; question != null && answer.optLong("at") > 0 && answer.optBoolean("strict") && answer.optString("signature") == signature(question) }
        return RecentStats(answers.size, answers.count { !it.optBoolean("correct") })
    }

    /**
     * Counts the latest valid answer per question, newest first, up to limit questions; the seen
     * set keeps only the newest entry per id and a negative limit gives 0. For example answers to
     * a, b, a from oldest to newest count a and b once each, with a's newest result.
     */
    fun recentStats(
        track: ProTrack,
        questions: List<ProQuestion>,
        limit: Int = 60
    ): RecentStats {
        val learningTracks = learningTracks(track)
        val signatures = questions.filter { question -> question.tracks.any { it in learningTracks } }.associateBy { it.id }
        val old = runCatching { JSONArray(prefs.getString("recent_answers.v1.${track.name}", "[]")) }.getOrNull() ?: JSONArray()
        val seen = mutableSetOf<String>()
        val answers = (old.length() - 1 downTo 0).mapNotNull { old.optJSONObject(it) }
            .filter { answer ->
                val question = signatures[answer.optString("id")]
                question != null && answer.optLong("at") > 0 && answer.optString("signature") == signature(question) && seen.add(question.id)
            }
            .take(limit.coerceAtLeast(0))
        return RecentStats(answers.size, answers.count { !it.optBoolean("correct") })
    }

    /**
     * Saves or clears the in-progress exam. The profile's toString and each question's signature
     * and joined tracks are stored so restoreExam can refuse a save whose rule or questions have
     * changed since.
     */
    fun saveExam(track: ProTrack, saved: ExamCheckpoint?) {
        prefs.edit().apply {
            if (saved == null) remove("exam_session.v1.${track.name}") else putString("exam_session.v1.${track.name}", JSONObject().put("id", saved.id).put("profile", saved.profile.id).put("rule", saved.profile.toString()).put("questions", JSONArray(saved.questions.map { JSONObject().put("id", it.id).put("signature", signature(it)).put("tracks", it.tracks.joinToString()) })).put("answers", JSONObject(saved.answers)).put("index", saved.index).put("deadline", saved.deadline).put("remaining", saved.remaining).put("submitted", saved.submitted).toString())
        }.commit()
    }

    /**
     * Restores an exam only if everything still matches, otherwise returns null: the profile id
     * must exist for this track with the same rule text, every question must resolve with the same
     * signature and tracks, the count must equal profile.questionCount with no duplicate ids,
     * every answered id must be in the exam and index must be in range. Remaining seconds are
     * clamped to 0 through durationSeconds; any parse error also gives null.
     */
    fun restoreExam(track: ProTrack, profiles: List<ProExamProfile>, questions: List<ProQuestion>) =
        runCatching {
            val value = JSONObject(prefs.getString("exam_session.v1.${track.name}", null) ?: return@runCatching null)
            val profile = profiles.firstOrNull {
                it.id == value.getString("profile") && it.matches(track) &&
                    it.toString() == value.getString("rule")
            } ?: return@runCatching null
            val question = questions.associateBy { it.id }
            val restored = value.getJSONArray("questions").let { array ->
                (0 until array.length()).map { index ->
                    val item = array.getJSONObject(index)
                    question[item.getString("id")]?.takeIf {
                        signature(it) == item.getString("signature") &&
                            it.tracks.joinToString() == item.getString("tracks")
                    } ?: return@runCatching null
                }
            }
            if (restored.size != profile.questionCount ||
                restored.map { it.id }.distinct().size != restored.size) return@runCatching null
            val answers = value.getJSONObject("answers").let { item ->
                item.keys().asSequence().associateWith(item::getBoolean)
            }
            if (!restored.map { it.id }.containsAll(answers.keys)) return@runCatching null
            ExamCheckpoint(
                value.getString("id"), profile, restored, answers,
                value.getInt("index").takeIf { it in restored.indices } ?: return@runCatching null,
                value.getLong("deadline"),
                value.getInt("remaining").coerceIn(0, profile.durationSeconds),
                value.getBoolean("submitted")
            )
        }.getOrNull()
    /**
     * Flips favorite membership: add returns false when the id was already present, which triggers
     * removal. The queued event carries the resulting value.
     */
    fun toggleFavorite(track: ProTrack, questionId: String) {
        val items = ids(track, "favorite").toMutableSet()
        if (!items.add(questionId)) items.remove(questionId)
        val editor = prefs.edit().putStringSet(key(track, "favorite"), items)
        queueNative(editor, listOf(JSONObject().put("kind", "favorite")
            .put("goal", track.name).put("questionId", questionId).put("value", items.contains(questionId))))
        editor.commit()
    }
    /**
     * A missing note reads as an empty string.
     */
    fun note(track: ProTrack, questionId: String) =
        prefs.getString("note.${track.name}.$questionId", "") ?: ""
    /**
     * Saves at most 4,000 characters, cut before trimming; a blank result removes the note key.
     * The event is queued in both cases, with empty text for a removal.
     */
    fun saveNote(track: ProTrack, questionId: String, text: String) {
        val field = "note.${track.name}.$questionId"
        val value = text.take(4_000).trim()
        val editor = prefs.edit().let { if (value.isEmpty()) it.remove(field) else it.putString(field, value) }
        queueNative(editor, listOf(JSONObject().put("kind", "note")
            .put("goal", track.name).put("questionId", questionId).put("text", value)))
        editor.commit()
    }
    fun errorReason(track: ProTrack, questionId: String) =
        prefs.getString("reason.${track.name}.$questionId", null)
    /**
     * CAP_KB mistake reasons need a CAP_KB: id prefix and a known reason title, or require throws;
     * a failed commit makes check throw. No sync event is queued here.
     */
    internal fun saveCAPMistakeReason(questionId: String, reason: String) {
        require(
            questionId.startsWith("CAP_KB:") &&
                reason in ProMistakeIntelligence.reasonTitles
        )
        check(
            prefs.edit().putString("reason.CAP_KB.$questionId", reason).commit()
        )
    }
    /**
     * Saves a mistake reason. The three confidence labels map to certain, uncertain and guessed;
     * for non-CAP tracks the newest recent answer to this question is tagged with that confidence
     * and its update time and committed on its own. The reason key and its sync event then share
     * one editor.
     */
    fun saveErrorReason(track: ProTrack, questionId: String, reason: String) {
        val confidence = when (reason) {
            "确定会了" -> "certain"
            "不确定" -> "uncertain"
            "蒙的", "猜对" -> "guessed"
            else -> null
        }
        if (confidence != null && track != ProTrack.CAP_KB) {
            val recentKey = "recent_answers.v1.${track.name}"
            // The objects returned by identified are changed in place by put, and the whole list
            // is written back.
            val recentItems = ProPracticeMetadataSync.identified(
                JSONArray(prefs.getString(recentKey, "[]")),
                track.name
            )
            recentItems.lastOrNull { it.optString("id") == questionId }?.let { item ->
                val confidenceItem = item.put("confidence", confidence)
                confidenceItem.put("confidenceUpdatedAt", System.currentTimeMillis())
            }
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
        // An uncertain reason brings the question back soon: the review streak drops to 0, the
        // success day is cleared, and due moves to at most one day from now. For example due in 14
        // days becomes tomorrow, while an overdue item stays overdue. Rows without due are left
        // alone.
        if (StudyPolicy.isUncertainReason(reason)) {
            val reviewKey = "review.${track.name}.$questionId"
            val review = runCatching {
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
    /**
     * Exports everything as JSON indented by 2: this preferences file's entries in key order with
     * string sets as sorted arrays, the raw contents of five other learning preferences files, and
     * per selectable goal the sentence-breakdown snapshot, parsed when it is valid JSON and kept
     * as text otherwise.
     */
    fun exportLocalProgress(): String = JSONObject().apply {
        put("schemaVersion", 1)
        put("exportedAtEpochMs", System.currentTimeMillis())
        put("data", JSONObject().apply {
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
    /**
     * Marks a lesson done by removing it from the unlearned set and adding it to the completed
     * set, and queues a lesson sync event.
     */
    fun markLessonCompleted(track: ProTrack, lessonId: String) {
        val editor = prefs.edit()
            .putStringSet(key(track, "unlearned_lesson"), ids(track, "unlearned_lesson") - lessonId)
            .putStringSet(key(track, "completed_lesson"), ids(track, "completed_lesson") + lessonId)
        queueNative(editor, listOf(JSONObject().put("kind", "lesson")
            .put("goal", track.name).put("lessonId", lessonId)))
        editor.commit()
    }
    /**
     * Toggles completion for lessons of this track. Undoing only adds the id to the unlearned set,
     * which snapshot subtracts, and returns the commit result without queuing an event; completing
     * goes through markLessonCompleted and returns true. Lessons of other tracks return false.
     */
    fun toggleLessonCompleted(track: ProTrack, lesson: ProLesson): Boolean {
        if (lesson.track !in learningTracks(track)) return false
        val completed = lesson.id in snapshot(track).completedLessonIds
        return if (completed) prefs.edit().putStringSet(
            key(track, "unlearned_lesson"), ids(track, "unlearned_lesson") + lesson.id
        ).commit() else {
            markLessonCompleted(track, lesson.id)
            true
        }
    }
    /**
     * Flips the lesson in the weak set and returns whether the commit succeeded; lessons outside
     * the track return false.
     */
    fun toggleWeakLesson(track: ProTrack, lesson: ProLesson): Boolean {
        if (lesson.track !in learningTracks(track)) return false
        val items = ids(track, "weak_lesson")
        return prefs.edit().putStringSet(
            key(track, "weak_lesson"),
            if (lesson.id in items) items - lesson.id else items + lesson.id
        ).commit()
    }
    /**
     * The stored count is valid only while its date key equals today; on a new day it reads as 0
     * until the next answer stores a new date and count.
     */
    private fun completedToday(track: ProTrack) =
        if (prefs.getString(todayKey(track), null) == LocalDate.now().toString())
            prefs.getInt(todayCountKey(track), 0) else 0
    /**
     * Returns a copy of the stored set, so callers can change it without touching the instance
     * SharedPreferences returned.
     */
    private fun ids(track: ProTrack, kind: String) =
        prefs.getStringSet(key(track, kind), emptySet()).orEmpty().toSet()
    /**
     * Key layout is <kind>.<track>, for example seen.<track> or favorite.<track>.
     */
    private fun key(track: ProTrack, kind: String) = "$kind.${track.name}"
    private fun todayKey(track: ProTrack) = "completed_day.${track.name}"
    private fun todayCountKey(track: ProTrack) = "completed_count.${track.name}"
    private fun mockHistoryKey(track: ProTrack) = "mock_history.${track.name}"
    // Events are only queued when the learning context has an owner.
    private fun queueNative(editor: SharedPreferences.Editor, payloads: List<JSONObject>) {
        (learningContext as? ProLearningContext)?.owner ?: return
        // Appends each payload to native.events wrapped with a random id, the current instant and
        // pending true. The log is written through the caller's editor, so the events are
        // committed together with the change they describe.
        val events = JSONArray(prefs.getString("native.events", "[]"))
        payloads.forEach {
            events.put(JSONObject().put("id", UUID.randomUUID().toString())
                .put("at", Instant.ofEpochMilli(System.currentTimeMillis()).toString())
                .put("payload", it).put("pending", true))
        }
        editor.putString("native.events", events.toString())
    }

    // Copies legacy per-key practice records into the native event log once, as pending events.
    private fun seedLegacyForSync(questions: List<ProQuestion>, profiles: List<ProExamProfile>) {
        // Runs once: the native.baseline.migrated flag is set in the same commit as the seeded
        // events.
        if (prefs.getBoolean("native.baseline.migrated", false)) return
        val array = JSONArray(prefs.getString("native.events", "[]"))
        // exists matches by kind, goal and questionId; lesson and mock payloads have no questionId
        // and are checked separately below.
        fun exists(kind: String, goal: String, validation: String): Boolean = (0 until array.length()).any { index ->
            val payload = array.getJSONObject(index).getJSONObject("payload")
            payload.optString("kind") == kind && payload.optString("goal") == goal && payload.optString("questionId") == validation
        }

        // Seeded envelopes carry a fixed early timestamp, so any real event for the same item
        // compares as newer in the superseded checks of applyNativePage.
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
            // Only questions belonging to the track's learning tracks are seeded.
            val valid = questions.filter { it.tracks.any(track.learningTracks()::contains) }.map { it.id }.toSet()
            // A seen question with neither an answer nor a baseline event gets a baseline event
            // whose value records whether it is in the wrong set.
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
                // Notes are seeded only for valid questions, cut to 4,000 characters like
                // saveNote.
                if (key.startsWith("note.$goal.") && value is String && questionId in valid && !exists("note", goal, questionId)) {
                    append(JSONObject().put("kind", "note").put("goal", goal).put("questionId", questionId).put("text", value.take(4_000)))
                }
            }
            // Each completed lesson gets a lesson event unless one with the same goal and lessonId
            // is already logged.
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
                    payload.optString("kind") == "mock" && JSONObject(payload.getString("text")).getString("id") == entry.id
                }
                val answers = entry.answersJson?.let(::JSONArray) ?: return@forEach
                val profile = profiles.firstOrNull { it.profileKey == entry.profileKey } ?: return@forEach
                // A mock is seeded only when it is not already logged as a mock, has stored
                // answers, its profile is known, its answer count equals the profile's question
                // count and every answer id is valid; the answers are reduced to id and selection.
                if (migrated || answers.length() != profile.questionCount || (0 until answers.length()).any { answers.getJSONObject(it).getString("id") !in valid }) return@forEach
                append(JSONObject().put("kind", "mock").put("goal", goal).put("text", JSONObject().put("id", entry.id).put("profileKey", entry.profileKey).put("completedAt", entry.completedAtEpochMs).put("usedSeconds", entry.usedSeconds).put("answers", JSONArray((0 until answers.length()).map { index -> JSONObject().put("id", answers.getJSONObject(index).getString("id")).put("selected", answers.getJSONObject(index).opt("selected") ?: JSONObject.NULL) })).toString()))
            }
        }
        // A failed commit throws through check, leaving the flag unset, so the seeding runs again
        // next time.
        check(prefs.edit().putString("native.events", array.toString()).putBoolean("native.baseline.migrated", true).commit())
    }

    /**
     * Counts shown before a reset: answers summed from study-day totals, current wrong and
     * favorite counts, and mock-history entries.
     */
    internal fun learningResetCounts(track: ProTrack): ProLearningResetCounts {
        val snapshot = snapshot(track)
        return ProLearningResetCounts(
            answers = studyDays(track).sumOf { it.second.optInt("total") },
            mistakes = snapshot.wrongIds.size,
            favorites = snapshot.favoriteIds.size,
            exams = mockHistory(track).size
        )
    }

    /**
     * Resets only goals listed in selectableLearningGoals. The marker gets a new id and the
     * current instant and is applied as local, so nothing is replayed and its event is queued for
     * upload when there is an owner.
     */
    internal fun resetLearningData(track: ProTrack) {
        require(track in selectableLearningGoals)
        val marker = ProLearningResetMarker(UUID.randomUUID().toString(), Instant.ofEpochMilli(System.currentTimeMillis()).toString(), track.name)
        applyLearningReset(marker, local = true, questions = emptyList(), profiles = emptyList())
        setSyncMessage("本机学习记录已重置，重置信息待同步")
    }

    /**
     * Applies a reset marker newer than the stored one; other markers change nothing. All of the
     * goal's events leave the log and one reset event is added, pending only for a local reset on
     * a device with an owner. Progress keys of the goal, goal-scoped keys in several shared files
     * and specialty keys in per-goal files are removed, each with a checked commit.
     */
    private fun applyLearningReset(
        marker: ProLearningResetMarker,
        local: Boolean,
        questions: List<ProQuestion>,
        profiles: List<ProExamProfile>
    ) {
        val previous = ProLearningResetMarker.decode(prefs.getString(ProLearningResetMarker.key(marker.goal), null))
        if (!marker.newer(previous)) return
        val oldEvents = JSONArray(prefs.getString("native.events", "[]"))
        // Remote resets replay the goal's events that the marker still permits.
        val retainPage = if (local) emptyList<JSONObject>() else (0 until oldEvents.length()).map(oldEvents::getJSONObject)
            .filter { it.getJSONObject("payload").optString("goal") == marker.goal && it.getJSONObject("payload").optString("kind") != "reset" && marker.permits(it) }
            .sortedBy { it.optString("at") }
        // Events of other goals are kept as they are; the goal's events are dropped here and come
        // back only through the replay at the end.
        val filtered = (0 until oldEvents.length()).map(oldEvents::getJSONObject)
            .filter { it.getJSONObject("payload").optString("goal") != marker.goal }
        val events = JSONArray(filtered)
        events.put(JSONObject().put("id", marker.id).put("at", marker.at).put("payload", JSONObject().put("kind", "reset").put("goal", marker.goal).put("version", 1)).put("pending", local && (learningContext as? ProLearningContext)?.owner != null))
        val editor = prefs.edit()
        // ProLearningResetPolicy.progressKey decides which keys of this preferences file belong to
        // the goal.
        prefs.all.keys.filter { ProLearningResetPolicy.progressKey(it, marker.goal) }.forEach(editor::remove)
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
        // Replay runs after the reset is committed, with the current cursor so the cursor does not
        // move, and with preservePending so replayed events that were still pending stay pending.
        if (retainPage.isNotEmpty()) applyNativePage(JSONObject().put("events", JSONArray(retainPage)).put("cursor", prefs.getString("native.cursor", "0")), questions, profiles, preservePending = true)
    }

    // Registers this device, pulls remote resets and metadata, pushes pending local events,
    // pages through remote changes and finally reports the sync state.
    suspend fun synchronize(
        account: ProDirectAccount,
        questions: List<ProQuestion>,
        profiles: List<ProExamProfile>
    ) {
        // Sync needs a ProLearningContext with an owner; the account must be that owner and not a
        // debug account, and no sync may be running on this instance.
        val context = learningContext as? ProLearningContext ?: return
        val owner = context.owner ?: return
        if (syncing || account.userID != owner || account.isDebugAccount) return
        // Legacy data is seeded into the log before anything is read for upload.
        seedLegacyForSync(questions, profiles)
        val pending = JSONArray(
            prefs.getString(
                "native.events",
                "[]"
            )
        )
        // Pending answer events queued without a correct flag get one computed from the current
        // question bank; a null selection counts as wrong, and events for unknown questions stay
        // without it.
        repeat(pending.length()) { index ->
            val event = pending.getJSONObject(index)
            val payload = event.getJSONObject("payload")
            if (payload.optString("kind") == "answer" && !payload.has("correct")) {
                val question = questions.firstOrNull { it.id == payload.optString("questionId") }
                if (question != null) {
                    payload.put(
                        "correct",
                        !payload.isNull("selected") && payload.getBoolean("selected") ==
                                question.answer
                    )
                }
            }
        }
        // Throws when the commit fails, before any network call.
        if (!prefs.edit().putString("native.events", pending.toString()).commit()) error("Check failed.")
        ProPracticeMetadataSync.seed(learningContext)
        // Set only after the local preparation, so a failure above leaves the flag clear.
        syncing = true
        try {
            val directory =
                context.getSharedPreferences("pro_install", Context.MODE_PRIVATE)
            val installationKey = "installation.$owner"
            // One installation id per owner, created on the first sync and stored in a separate
            // preferences file.
            val installationID = directory.getString(installationKey, null) ?: UUID.randomUUID()
                .toString()
                .also { directory.edit().putString(installationKey, it).commit() }
            // The platform ANDROID_ID is sent as the device proof together with the installation
            // id.
            val deviceID = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            val device = JSONObject()
                .put("installationId", installationID)
                .put("platform", "android_china")
                .put("appVersion", "1.3.1")
                .put("deviceProof", "android-id:$deviceID")
            val registered = account.api("/api/devices/register", device)
            // The returned deviceId is sent with every upload batch.
            val deviceIdentifier = registered.getString("deviceId")
            // The account may change while a request runs; returning here skips the remaining
            // steps, and finally still clears syncing while syncMessage stays as it was.
            if (account.userID != owner) return
            // Study tools and chats are captured again before each server step so edits made in
            // the meantime are included.
            captureStudyToolsForSync()
            val after = prefs.getString("native.cursor", "0")
            // This first page is read only for feature versions and resets; its events are not
            // applied and the cursor does not advance here.
            val page = account.api("/api/sync/native?after=$after&metadata=1")
            if (account.userID != owner) return
            captureStudyToolsForSync()
            // Remote resets are applied only when the server declares reset version 1.
            val remoteGoalResetAvailable = page.optInt("goalResetVersion") == 1
            if (remoteGoalResetAvailable) {
                val resets = page.optJSONArray("resets") ?: JSONArray()
                repeat(resets.length()) { index ->
                    ProLearningResetMarker.decode(resets.getJSONObject(index).toString())?.let {
                        applyLearningReset(it, false, questions, profiles)
                    }
                }
            }
            val studyToolAvailable = page.optInt("studyToolVersion") == 1
            val chatAvailable = page.optInt("chatVersion") == 1
            val guideAvailable = page.optInt("guideVersion") == 1
            val metadataAvailable = page.optInt("practiceMetadataVersion") == 1
            // The first time the server offers practice metadata, the cursor goes back to 0 so the
            // history is read again with metadata; the read flag is stored in the same commit, so
            // this happens once. The guide block below works the same way.
            if (metadataAvailable && !prefs.getBoolean("native.practice.read.v1", false) &&
                !prefs.edit().putString(
                    "native.cursor", "0"
                ).putBoolean("native.practice.read.v1", true).commit()
            ) error("Check failed.")
            if (guideAvailable && !prefs.getBoolean("native.guide.read.v1", false) &&
                !prefs.edit().putString("native.cursor", "0")
                    .putBoolean("native.guide.read.v1", true).commit()
            ) error("Check failed.")
            captureStudyToolsForSync()
            // Upload candidates are pending envelopes the server can accept: tool, chat,
            // guide-field and metadata payloads are held back while their feature is missing, and
            // without reset support every event of a goal that has a stored reset marker is held
            // back. The rest is ordered by upload order and cut to pendingNativeLimit.
            val stored = JSONArray(prefs.getString("native.events", "[]"))
            val events = buildList {
                repeat(stored.length()) { index ->
                    val item = stored.getJSONObject(index)
                    if (item.optBoolean("pending") && (
                                studyToolAvailable ||
                                        item.getJSONObject("payload").optString("kind") != "tool"
                                ) &&
                        (chatAvailable || item.getJSONObject("payload").optString("kind") != "chat") &&
                        (guideAvailable || ProStudyToolSync.envelope(item.getJSONObject("payload"))
                            ?.optString("tool") != "guide_field") &&
                        (metadataAvailable || !ProPracticeMetadataSync.isPayload(item.getJSONObject("payload"))) &&
                        (remoteGoalResetAvailable || ProLearningResetMarker.decode(
                            prefs.getString(
                                ProLearningResetMarker.key(item.getJSONObject("payload").optString("goal")),
                                null
                            )
                        ) == null)
                    ) add(item)
                }
            }.sortedBy(ProPracticeMetadataSync::uploadOrder).take(pendingNativeLimit)
            val batch = JSONArray(events)
            if (batch.length() > 0) {
                val body = JSONObject().put("deviceId", deviceIdentifier).put("events", batch)
                val result = account.api("/api/sync/native", body)
                if (account.userID != owner) return
                // Accepted ids stop being pending; rejected ids stop being pending and keep the
                // server's reason under rejection. Ids the server did not mention stay pending for
                // the next sync. The log is read again first, so events queued during the request
                // are kept.
                val acceptedIDs = result.getJSONArray("acceptedEventIds")
                val acceptedSet = buildSet {
                    repeat(acceptedIDs.length()) { add(acceptedIDs.getString(it)) }
                }
                val saved = JSONArray(prefs.getString("native.events", "[]"))
                repeat(saved.length()) { index ->
                    val item = saved.getJSONObject(index)
                    if (item.getString("id") in acceptedSet) item.put("pending", false)
                }
                val rejected = result.optJSONArray("rejectedEvents") ?: JSONArray()
                repeat(rejected.length()) { index ->
                    val rejectedItem = rejected.getJSONObject(index)
                    repeat(saved.length()) { storedIndex ->
                        val item = saved.getJSONObject(storedIndex)
                        if (item.getString("id") ==
                            rejectedItem.getString("id")
                        ) item.put("pending", false).put(
                            "rejection",
                            rejectedItem.getString("reason")
                        )
                    }
                }
                if (!prefs.edit().putString("native.events", saved.toString()).commit()) error("Check failed.")
            }
            // Pulls at most 10 pages per call, each applied with its cursor saved by
            // applyNativePage; the loop stops early once hasMore is false. For example 25 waiting
            // pages need three syncs.
            var nextPage = 0
            while (nextPage < 10) {
                // Each request uses the cursor saved with the previous page.
                val remote = account.api(
                    "/api/sync/native?after=${
                        prefs.getString(
                            "native.cursor",
                            "0"
                        )
                    }&guide=1&practiceMetadata=1"
                )
                if (account.userID != owner) return
                captureStudyToolsForSync()
                applyNativePage(remote, questions, profiles, preservePending = false)
                if (!remote.optBoolean("hasMore")) break
                nextPage += 1
            }
            val afterStored = JSONArray(
                prefs.getString(
                    "native.events",
                    "[]"
                )
            )
            // The status message takes the first matching case in order: held reset, held tool,
            // held chat, held guide field, rejected records with their count, anything still
            // pending, else fully synced.
            val rejectedRemaining = (0 until afterStored.length()).count {
                afterStored.getJSONObject(it).has("rejection")
            }
            val resetRejected = !remoteGoalResetAvailable && (0 until afterStored.length()).any {
                val item = afterStored.getJSONObject(it)
                item.optBoolean("pending") && item.getJSONObject("payload").optString("kind") == "reset"
            }
            val toolRejected = !studyToolAvailable && (0 until afterStored.length()).any {
                val item = afterStored.getJSONObject(it)
                item.optBoolean("pending") && item.getJSONObject("payload").optString("kind") == "tool"
            }
            val chatRejected = !chatAvailable && (0 until afterStored.length()).any {
                val item = afterStored.getJSONObject(it)
                item.optBoolean("pending") && item.getJSONObject("payload").optString("kind") == "chat"
            }
            val guideRejected = !guideAvailable && (0 until afterStored.length()).any {
                val item = afterStored.getJSONObject(it)
                item.optBoolean("pending") && ProStudyToolSync.envelope(item.getJSONObject("payload"))
                    ?.optString("tool") == "guide_field"
            }
            val hasPending = (0 until afterStored.length()).any {
                afterStored.getJSONObject(it).optBoolean("pending")
            }
            setSyncMessage(if (resetRejected) "本机重置已保留，重置同步等待服务更新；其他驾照继续同步。" else if (toolRejected) "新增学习工具记录已保留，等待同步服务更新。" else if (chatRejected) "聊天记录已保留，等待同步服务更新；其他学习继续同步。" else if (guideRejected) "报名攻略记录已保留，等待同步服务更新；其他学习继续同步。" else if (rejectedRemaining > 0) "$rejectedRemaining 条旧记录需核对，已保留本机；其他记录继续同步。" else if (hasPending) "仍有记录待同步" else "学习记录已同步")
        } catch (error: CancellationException) {
            throw error
        } catch (e: Exception) {
            setSyncMessage("同步暂未完成，本机记录已保留")
        } finally {
            syncing = false
        }
    }

    // Queues changed study-tool payloads and unseen AI-chat payloads as pending native events.
    private fun captureStudyToolsForSync() {
        // Runs only for a ProLearningContext with an owner, like queueNative.
        val context = learningContext as? ProLearningContext ?: return
        if (context.owner == null) return
        val events = JSONArray(prefs.getString("native.events", "[]"))
        // Read before capturing; the flag is set by the commit at the end of this method.
        val baselineReady = prefs.getBoolean("native.tools.baseline", false)
        // Latest stored event per study-tool identity (newest "at", ties broken by larger "id").
        val latestTool = mutableMapOf<String, JSONObject>()
        for (index in 0 until events.length()) {
            val payload = events.getJSONObject(index).getJSONObject("payload")
            val identity = ProStudyToolSync.identity(payload)
            val current = events.getJSONObject(index)
            val previous = latestTool[identity]
            if (identity != null && (
                previous == null ||
                    Instant.parse(previous.getString("at")) < Instant.parse(current.getString("at")) ||
                    Instant.parse(previous.getString("at")) == Instant.parse(current.getString("at")) &&
                    previous.getString("id") < current.getString("id")
            )) latestTool[identity] = current
        }
        // A captured payload is skipped when its canonical text equals the latest logged event for
        // the same identity and the guide was not edited after that event; otherwise a new pending
        // event is added.
        ProStudyToolSync.capture(learningContext, events).forEach { payload ->
            val identity = ProStudyToolSync.identity(payload) ?: return@forEach
            val existing = latestTool[identity]?.getJSONObject("payload")
            if (existing != null && ProStudyToolSync.canonical(JSONObject(existing.getString("text"))) == ProStudyToolSync.canonical(JSONObject(payload.getString("text"))) &&
                !ProStudyToolSync.guideEditedAfter(payload, learningContext, latestTool[identity]!!.getString("at"))
            ) return@forEach
            // The time comes from the payload's metadata timestamp, then its guide timestamp;
            // failing both, captures before native.tools.baseline is set use
            // ProStudyToolSync.baselineTime and later ones the current instant.
            val timestamp = ProPracticeMetadataSync.timestamp(payload)
                ?: ProStudyToolSync.guideTimestamp(payload, learningContext)
                ?: if (baselineReady) Instant.ofEpochMilli(System.currentTimeMillis()).toString() else
                    ProStudyToolSync.baselineTime(payload)
            // Replacing the latest entry means a second payload with the same identity in this
            // capture is compared with the one just added.
            latestTool[identity] = JSONObject()
                .put("id", UUID.randomUUID().toString())
                .put("at", timestamp)
                .put("payload", payload)
                .put("pending", true)
            events.put(latestTool[identity])
        }
        // Chat payloads are added once per identity; identities already in the log, or added
        // earlier in this loop, are skipped.
        val existingChats = (0 until events.length())
            .mapNotNull { ProAIChatSync.identity(events.getJSONObject(it).getJSONObject("payload")) }
            .toMutableSet()
        ProAIChatSync.capture(learningContext).forEach { payload ->
            val identity = ProAIChatSync.identity(payload) ?: return@forEach
            if (!existingChats.add(identity)) return@forEach
            events.put(JSONObject().put("id", UUID.randomUUID().toString()).put("at", Instant.ofEpochMilli(ProAIChatSync.record(payload).at).toString()).put("payload", payload).put("pending", true))
        }
        // Events and the baseline flag are committed together; a failed commit throws.
        check(prefs.edit().putString("native.events", events.toString()).putBoolean("native.tools.baseline", true).commit())
    }

    /**
     * Merges synced practice events into the practice progress preferences.
     */
    internal fun applyNativePage(
        page: JSONObject,
        questions: List<ProQuestion>,
        profiles: List<ProExamProfile>,
        preservePending: Boolean
    ) {
        // Learning resets in the page are applied before any other event is merged.
        val reset = page.getJSONArray("events")
        for (index in 0 until reset.length()) {
            val envelope = reset.getJSONObject(index)
            val event = envelope.getJSONObject("payload")
            if (event.optString("kind") == "reset" && event.optInt("version") == 1) {
                // The marker takes its id and time from the envelope and its goal from the
                // payload; a marker that does not decode is ignored.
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
        // Changes are staged on a copy of the whole preferences map and written in one commit at
        // the end, together with the event log and cursor.
        val staged = prefs.all.toMutableMap()
        val existingEvents =
            JSONArray(prefs.getString("native.events", "[]"))
        val imported =
            (0 until existingEvents.length()).map { existingEvents.getJSONObject(it).getString("id") }.toMutableSet()
        val incoming = page.getJSONArray("events")
        for (index in 0 until incoming.length()) {
            val envelope = incoming.getJSONObject(index)
            // Envelopes whose id is already in the local log are skipped, which also drops
            // duplicates within one page.
            if (!imported.add(envelope.getString("id"))) continue
            val event = envelope.getJSONObject("payload")
            // An unknown goal name makes valueOf throw, which aborts the page before the staged
            // changes and the cursor are written.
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
            // The envelope time drives the day, due date and superseded comparisons below.
            val localAt = Instant.parse(envelope.getString("at"))
            // True when the log already holds an event of the same kind, goal and questionId that
            // is later, or equally timed with a larger id; envelopes appended earlier in this page
            // count too. For example a local favorite at 10:05 beats a remote one at 10:00, so the
            // remote value is not applied.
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
                    // Lessons are only added here; undoing a completion is not carried by events.
                    val lessonKey = key(track, "completed_lesson")
                    val lessons = stringSetIn(staged, key(track, "completed_lesson"))
                    lessons.add(event.getString("lessonId"))
                    staged[lessonKey] = lessons
                }
                "chat" -> ProAIChatSync.merge(listOf(ProAIChatSync.record(event)), track.name, learningContext)
                "mock" -> {
                    // A mock is rebuilt from this device's question bank: answers to unknown or
                    // out-of-track questions are skipped and mistakes recounted, and the entry is
                    // added only when its profile is known, its id is new and the rebuilt answers
                    // match the profile's question count.
                    val result = JSONObject(event.getString("text"))
                    val profile =
                        profiles.firstOrNull { it.profileKey == result.getString("profileKey") }
                    val historyKey = mockHistoryKey(track)
                    val history = JSONArray(staged[historyKey] as? String ?: "[]")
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
                                    val selection = if (answer.isNull("selected")) null else answer.getBoolean("selected")
                                    // A null selection never equals the answer, so an unanswered
                                    // question counts as a mistake.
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
                            // The history is sorted newest first by completion time after each
                            // insert.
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
                    // A tool payload without an identity throws, aborting the page like any other
                    // parse error.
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
                        // These keys are refreshed from prefs after ProStudyToolSync.apply; a
                        // value changed since staged was copied would otherwise be written back
                        // over with the older staged value at the end.
                        if (ProPracticeMetadataSync.isPayload(event)) {
                            listOf(
                                "recent_answers.v1.${track.name}",
                                "daily_learning_days.v1.${track.name}",
                                ProPracticeMetadataSync.legacyKey(track.name),
                            ).forEach { key ->
                                prefs.getString(key, null)?.let { staged[key] = it }
                            }
                        }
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
                    // Question events apply only to questions in the track's learning tracks;
                    // other events are still logged below.
                    val question =
                        questions.firstOrNull { question ->
                            question.id == questionId && question.tracks.any { it in learningTracks(track) }
                        }
                    if (question != null) {
                        when (kind) {
                            "answer" -> {
                                // Correctness is the event's correct flag when present, else
                                // derived from the selection, with null counting as wrong.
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
                                // Only the newest event for a question sets the wrong set and
                                // review schedule. The streak follows recordLearning but uses the
                                // event's day in the default zone, and due counts from the event
                                // time; for example streak 1 with no success that day becomes 2,
                                // due 3 days after localAt.
                                if (!localSuperseded) {
                                    val wrongKey = key(track, "wrong")
                                    val wrong = stringSetIn(staged, wrongKey)
                                    if (selected) wrong.remove(questionId) else wrong.add(questionId)
                                    staged[wrongKey] = wrong
                                    val today = localAt.atZone(ZoneId.systemDefault()).toLocalDate().toString()
                                    val previous = if (review.optString("success") == today) review.optInt("streak") else review.optInt("streak") + 1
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
                                    // An older wrong answer still adds to the wrong count without
                                    // touching streak or due.
                                    staged[reviewKey] = review.put("wrongs", review.optInt("wrongs") + 1).toString()
                                }
                                // Day totals count every imported answer, superseded or not, on
                                // the event's local day.
                                val dayKey =
                                    localAt.atZone(ZoneId.systemDefault()).toLocalDate().toString()
                                val day = "day.${track.name}.$dayKey"
                                val row = jsonRowIn(staged, day)
                                staged[day] =
                                    row
                                        .put("total", row.optInt("total") + 1)
                                        .put("correct", row.optInt("correct") + if (selected) 1 else 0)
                                        .toString()
                                // Only answers dated today raise today's count, which restarts at
                                // 0 when the stored date is older.
                                if (dayKey == LocalDate.now().toString()) {
                                    if (staged[todayKey(track)] != dayKey) {
                                        staged[todayKey(track)] = dayKey
                                        staged[todayCountKey(track)] = 0
                                    }
                                    staged[todayCountKey(track)] = (staged[todayCountKey(track)] as? Int ?: 0) + 1
                                }
                            }
                            "baseline" -> {
                                val seenKey = key(track, "seen")
                                val seen = stringSetIn(staged, seenKey)
                                seen.add(questionId)
                                staged[seenKey] = seen
                                // A baseline marks a mistake only when no answer event for that
                                // question is in the log, so any answer event takes precedence.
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
                                // Favorite, note and reason values from events older than a logged
                                // one are ignored.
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
            // Imported envelopes are stored as not pending, except during a reset replay, where
            // each keeps its own pending flag.
            envelope.put("pending", if (preservePending) envelope.optBoolean("pending") else false)
            existingEvents.put(envelope)
        }
        val editor = prefs.edit()
        // Values of other types, including null, are not written.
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
        // The page's cursor is saved only by this commit, so a failure before it makes the next
        // request fetch the same page again.
        check(
            editor
                .putString("native.events", existingEvents.toString())
                .putString("native.cursor", page.getString("cursor"))
                .commit(),
        )
    }

    /**
     * Restored practice position: the queue, the index of the current question, its stored answer,
     * and the mode, title and shuffled flag kept by checkpointData.
     */
    data class Checkpoint(
        val questions: List<ProQuestion>,
        val position: Int,
        val answer: Boolean?,
        val mode: String? = null,
        val title: String? = null,
        val shuffled: Boolean = false,
    )

    /**
     * Saved exam state round-tripped by saveExam and restoreExam; answers maps a question id to
     * the chosen value, and remaining is clamped to the profile duration on restore.
     */
    data class ExamCheckpoint(
        val id: String,
        val profile: ProExamProfile,
        val questions: List<ProQuestion>,
        val answers: Map<String, Boolean>,
        val index: Int,
        val deadline: Long,
        val remaining: Int,
        val submitted: Boolean
    )

    /**
     * Answer count and mistakes produced by recentStats and strictStats.
     */
    data class RecentStats(val count: Int, val mistakes: Int) {
        /**
         * Integer percentage rounded down; for example 60 answers with 9 mistakes gives 5100 / 60
         * = 85, and no answers gives 0.
         */
        val accuracy: Int get() = if (count == 0) 0 else (count - mistakes) * 100 / count
    }

    // Reads the string entries of a set stored under the key; missing or non-set values give an empty set.
    private fun Map<String, Any?>.applyNativePageSet(key: String): MutableSet<String> =
        (this[key] as? Set<*>)?.filterIsInstance<String>().orEmpty().toMutableSet()

    // Parses the JSON text stored under the key; missing or non-string values give an empty object.
    private fun Map<String, Any?>.applyNativePageRow(key: String): JSONObject =
        JSONObject(this[key] as? String ?: "{}")

    /**
     * The setter generated for the delegated syncMessage property already has the JVM name
     * setSyncMessage, so this function takes another JVM name to avoid a signature clash.
     */
    @JvmName("updateSyncMessage")
    private fun setSyncMessage(message: String) {
        syncMessage = message
    }

    /**
     * Thin wrappers that applyNativePage uses to read staged sets and JSON rows.
     */
    private fun stringSetIn(map: Map<String, Any?>, key: String): MutableSet<String> = map.applyNativePageSet(key)

    private fun jsonRowIn(map: Map<String, Any?>, key: String): JSONObject = map.applyNativePageRow(key)

    private fun archiveJson(entry: ProMockHistoryEntry): JSONObject = entry.archiveJson()

    /**
     * Key prefixes shared by several readers for practice checkpoints, mistake reasons and day
     * totals, each followed by the track name and a dot.
     */
    private companion object {
        const val PRACTICE_KEY = "practice.v2."
        const val WRONG_REASON_KEY = "reason."
        const val DAY_KEY = "day."
    }
}

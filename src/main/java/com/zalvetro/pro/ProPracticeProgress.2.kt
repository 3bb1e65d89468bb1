package com.zalvetro.pro

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.security.MessageDigest
import java.time.LocalDate
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

// Keeps per-session practice progress in shared preferences: session keys, legacy migration,
// last bank session, question signatures and the daily round with its outcomes and targets.
class ProPracticeProgress(
    context: Context,
    private val practiceSession: String? = null,
    private val sessionMode: String? = null,
    private val sessionTitle: String? = null
) {
    private var capProgressCache: Pair<String, ProCapProgress>? = null
    private var syncing = false

    var syncMessage by mutableStateOf("\u5c1a\u672a\u540c\u6b65")
        private set

    private val learningContext = context.applicationContext
    private val prefs = context.applicationContext
        .getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
    private val signatureCache = mutableMapOf<String, Pair<ProQuestion, String>>()

    fun forSession(
        id: String,
        mode: String? = null,
        title: String? = null
    ): ProPracticeProgress {
        // The new instance starts with empty caches and its own sync state.
        return ProPracticeProgress(learningContext, id, mode, title)
    }

    /**
     * This throws IllegalArgumentException on an instance built without a session; use forSession
     * to get one.
     */
    private fun sessionKey(kind: String, track: ProTrack): String =
        practiceSessionKey(
            kind,
            track.name,
            requireNotNull(practiceSession) { "A practice session is required" }
        )

    private fun migrateLegacySession(track: ProTrack) {
        val legacyEntries = legacyPracticeSessionCopies(prefs.all, track.name)
        if (legacyEntries.isEmpty()) return
        prefs.edit().apply {
            // Values that are not strings, booleans or sets are skipped, and non-string set
            // members are dropped.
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

    fun lastBankSession(track: ProTrack): String? {
        // Legacy entries are copied first, so the reads below can see them.
        migrateLegacySession(track)
        prefs.getString("practice_last_bank.v2.${track.name}", null)?.let { return it }
        // This falls back to "legacy" only when a legacy practice entry exists; otherwise the
        // result is null.
        return "legacy".takeIf {
            prefs.contains(practiceSessionKey("practice", track.name, "legacy"))
        }
    }

    fun rememberBankSession(track: ProTrack, id: String) {
        // The daily round is never remembered as a bank session.
        if (id != "daily") {
            prefs.edit().putString("practice_last_bank.v2.${track.name}", id).commit()
        }
    }

    /**
     * The cached hash is reused only for the very same question instance, so a different object
     * with the same id is hashed again. The SHA-256 digest is 32 bytes, which gives 64 hex
     * characters.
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

    private fun dailyKey(track: ProTrack) = "daily_round.v3.${track.name}"
    private fun dailySessionKey(kind: String, track: ProTrack) =
        practiceSessionKey(kind, track.name, "daily")

    fun prepareDaily(track: ProTrack, today: LocalDate = LocalDate.now()) {
        // CAP_KB keeps its daily state in cap progress, not in a daily round.
        if (track == ProTrack.CAP_KB) return
        val key = dailyKey(track)
        // When no decodable round is saved, one is rebuilt from the daily checkpoint ids, or from
        // the outcome ids if the checkpoint has none. It is stored with today's date, so the date
        // check below returns straight away.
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
            // A round counts as ended when the checkpoint has no ids but outcomes remain.
            val ended = savedQuestionIds.isEmpty() && outcomeIds.isNotEmpty()
            val started = savedQuestionIds.isNotEmpty() || outcomeIds.isNotEmpty()
            ProDailyRound(
                today.toString(),
                savedQuestionIds.takeIf { it.isNotEmpty() } ?: outcomeIds,
                ended,
                started
            ).also { prefs.edit().putString(key, it.encode()).commit() }
        }
        if (saved.date == today.toString()) return
        // A round from an earlier day is archived and today starts with an empty round.
        archiveDaily(track, saved)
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

    private fun archiveDaily(
        track: ProTrack,
        round: ProDailyRound?
    ) {
        // Rounds that never drew questions leave no archive entry.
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
        // Sorting the help set makes the archived array order stable.
        val savedHelp = prefs.getStringSet(dailySessionKey("practice_help", track), emptySet())
            ?.sorted()
            .orEmpty()
        record.put("help", JSONArray(savedHelp))
        // The random suffix keeps several archives for the same date from overwriting each other.
        prefs.edit()
            .putString("daily_archive.v3.${track.name}.${round.date}.${UUID.randomUUID()}",
                record.toString())
            .commit()
    }

    fun dailyOutcomes(track: ProTrack, today: LocalDate = LocalDate.now()): List<JSONObject> {
        val round = ProDailyRound.decode(prefs.getString(dailyKey(track), null))
            ?: return emptyList()
        // Outcomes from a round dated another day are never reported.
        if (round.date != today.toString()) return emptyList()
        val values = runCatching {
            JSONArray(prefs.getString(dailySessionKey("practice_outcomes", track), "[]"))
        }.getOrNull()
        return round.firstAttempts(values ?: JSONArray())
    }

    fun dailyFinished(track: ProTrack): Boolean {
        val round = ProDailyRound.decode(prefs.getString(dailyKey(track), null))
            ?: return false
        return round.date == LocalDate.now().toString()
                && (round.ended || round.isComplete(JSONArray(dailyOutcomes(track))))
    }

    internal fun dailyTarget(track: ProTrack): Int {
        if (track == ProTrack.CAP_KB) {
            // A CAP_KB daily session with zero questions falls back to the policy target.
            return capProgress()
                ?.dailySession(LocalDate.now().toString())
                ?.questions
                ?.size
                ?.takeIf { it > 0 }
                ?: StudyPolicy.dailyQuestionTarget(track.name)
        }
        // The policy target also applies when the saved round is from another day or has no
        // questions.
        return ProDailyRound.decode(prefs.getString(dailyKey(track), null))
            ?.takeIf { it.date == LocalDate.now().toString() && it.questionIds.isNotEmpty() }
            ?.expectedTarget
            ?: StudyPolicy.dailyQuestionTarget(track.name)
    }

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
        val targets = mutableMapOf(LocalDate.now().toString() to dailyTarget(track))
        if (track == ProTrack.CAP_KB) {
            capProgress()?.sessions.orEmpty()
                .values
                .filter { it.mode.startsWith("daily:") && it.questions.isNotEmpty() }
                .forEach { session ->
                    val date = session.mode.removePrefix("daily:").take(10)
                    // When one date appears several times, the largest target wins.
                    targets[date] = maxOf(targets[date] ?: 0, session.questions.size)
                }
        } else {
            fun include(round: ProDailyRound?) {
                if (round == null || round.questionIds.isEmpty()) return
                targets[round.date] = maxOf(targets[round.date] ?: 0, round.expectedTarget)
            }
            include(ProDailyRound.decode(prefs.getString(dailyKey(track), null)))
            prefs.all
                .filterKeys { it.startsWith("daily_archive.v3.${track.name}.") }
                .values
                .forEach { value ->
                    include(
                        ProDailyRound.decode(
                            runCatching {
                                // Unreadable archive entries give null, which include() ignores.
                                JSONObject(value as String).getString("round")
                            }.getOrNull()
                        )
                    )
                }
        }
        return targets
    }

    fun dailyQuestions(track: ProTrack, questions: List<ProQuestion>): List<ProQuestion> {
        val round = ProDailyRound.decode(prefs.getString(dailyKey(track), null))
            ?: return emptyList()
        if (round.date != LocalDate.now().toString()) return emptyList()
        val savedQuestions = questions
            .filter { question -> question.tracks.any { it in learningTracks(track) } }
            .associateBy { it.id }
        // The result keeps the round's order, and ids with no matching question on the learning
        // tracks are dropped.
        return round.questionIds.mapNotNull(savedQuestions::get)
    }

}

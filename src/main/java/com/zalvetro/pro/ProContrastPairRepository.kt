/*
 * Loads contrast pairs for one goal from a bundled JSON asset and keeps only those whose two
 * questions exist and pass binding checks. It stores per-pair progress, the intro flag and an
 * in-progress session in goal-specific shared preferences. Construction parses the asset and
 * validates stored progress once. If any stored entry fails, storageOK turns false and every write
 * method becomes a no-op, leaving old data untouched. session ranks pairs by a score built from
 * progress(), and record feeds outcomes back into that progress.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import org.json.JSONArray
import org.json.JSONObject

class ProContrastPairRepository(
    context: Context,
    val goal: ProTrack,
    questions: List<ProQuestion>,
    sessionContext: String = "home"
) {
    /**
     * Progress, intro flag and sessions live in a preferences file named per goal, so each goal
     * keeps separate records.
     */
    private val preferences = context.getSharedPreferences("pro_contrast_pairs.${goal.name}", Context.MODE_PRIVATE)
    private val resetPreferences = context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
    private val resetKey = ProLearningResetMarker.key(goal.name)
    /**
     * Marker value at construction time; saveSession and record compare the current stored value
     * with it, and record disables storage when they differ.
     */
    private val resetGeneration = resetPreferences.getString(resetKey, null)
    /**
     * The home context uses the bare key and any other context gets a suffix, e.g. "review" yields
     * session_ids_v1:review, so sessions saved under different contexts don't overwrite each
     * other.
     */
    private val sessionIDsKey = "session_ids_v1${if (sessionContext == "home") "" else ":$sessionContext"}"
    private val sessionIndexKey = "session_index_v1${if (sessionContext == "home") "" else ":$sessionContext"}"
    /**
     * Must be declared before init because parse reads it while pairs is being built.
     */
    private val questionsByID = questions.associateBy(ProQuestion::id)
    private var storageOK = true

    val pairs: List<ProContrastPair>
    val loadError: String?

    init {
        // Any failure reading or validating the asset, including a failed check in parse, leaves
        // pairs empty and puts the exception message in loadError.
        val result = runCatching {
            val raw = context.assets.open("contrast-pairs.v1.json").bufferedReader().use { it.readText() }
            parse(raw)
        }
        pairs = result.getOrDefault(emptyList())
        // Every stored entry must be a JSON object with pairId and changeType strings; one bad
        // entry makes storageOK false for the life of this instance.
        storageOK = runCatching {
            val progress = JSONObject(preferences.getString("progress_v1", "{}") ?: "{}")
            progress.keys().forEach { pairId ->
                require(parseProgress(progress.getJSONObject(pairId)) != null)
            }
        }.isSuccess
        // A storage failure message takes precedence over an asset error.
        loadError = if (!storageOK) "本机翻盘记录暂时无法读取，原记录已保留。"
        else result.exceptionOrNull()?.localizedMessage
    }

    /**
     * Declared after init so pairs is already assigned when these maps are built.
     */
    private val byId = pairs.associateBy(ProContrastPair::id)
    /**
     * If one question belongs to two pairs, the later pair in the list wins.
     */
    private val byQuestionId = buildMap {
        pairs.forEach { pair ->
            put(pair.questionAId, pair)
            put(pair.questionBId, pair)
        }
    }

    fun pair(id: String): ProContrastPair? = byId[id]
    fun pairForQuestion(id: String): ProContrastPair? = byQuestionId[id]
    fun hasSeenIntro() = preferences.getBoolean("intro_seen_v1", false)
    fun markIntroSeen() {
        if (storageOK) preferences.edit().putBoolean("intro_seen_v1", true).apply()
    }

    /**
     * Re-reads preferences on each call; entries that fail to parse or name a pair not loaded are
     * skipped, not deleted.
     */
    fun progress(): Map<String, ProContrastProgress> {
        val json = runCatching {
            JSONObject(preferences.getString("progress_v1", "{}") ?: "{}")
        }.getOrElse {
            // Unreadable JSON here also blocks later writes.
            storageOK = false
            return emptyMap()
        }
        return buildMap {
            json.keys().forEach { pairId ->
                val progress = runCatching { parseProgress(json.optJSONObject(pairId)) }.getOrNull()
                if (progress != null && byId.containsKey(pairId)) put(pairId, progress)
            }
        }
    }

    /**
     * Counts pairs, not attempts: a pair practiced twice today counts once, since only its latest
     * lastPracticedAt is stored.
     */
    fun todayCompletedCount(): Int {
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone)
        return progress().values.count { Instant.ofEpochMilli(it.lastPracticedAt).atZone(zone).toLocalDate() == today }
    }

    fun session(
        preferredQuestionIds: Set<String> = emptySet(),
        category: String? = null,
        count: Int = 5
    ): List<String> {
        val now = System.currentTimeMillis()
        val progress = progress()
        // Integer average per change type, e.g. masteries 3 and 2 give 5 / 2 = 2; types with no
        // progress fall back to 0 below.
        val categoryAverage = progress.values.groupBy { it.changeType }
            .mapValues { (_, values) -> values.sumOf(ProContrastProgress::masteryLevel) / values.size.coerceAtLeast(1) }
        return pairs
            .asSequence()
            .filter { category == null || it.changeType == category }
            .sortedByDescending { pair ->
                var score = (pair.qualityScore * 100).toInt()
                if (pair.questionAId in preferredQuestionIds || pair.questionBId in preferredQuestionIds) score += 10_000
                val state = progress[pair.id]
                if (state == null) {
                    score += 2_000
                } else {
                    // Due reviews outrank new pairs (6000 vs 2000); lower mastery adds 500 per
                    // level below 3, e.g. level 1 adds 1000.
                    if (state.nextReviewAt <= now) score += 6_000
                    score += (3 - state.masteryLevel) * 500
                }
                score += (3 - (categoryAverage[pair.changeType] ?: 0)) * 100
                score
            }
            .take(count)
            .map(ProContrastPair::id)
            .toList()
    }

    fun savedSession(): Pair<List<String>, Int>? {
        // Ids of pairs that are not loaded are dropped; an empty result means there is no session
        // to resume.
        val ids = preferences.getString(sessionIDsKey, null)
            ?.split('|')
            ?.filter(byId::containsKey)
            .orEmpty()
        if (ids.isEmpty()) return null
        // Clamps a stale index, e.g. index 7 with three ids becomes 2.
        val index = preferences.getInt(sessionIndexKey, 0).coerceIn(0, ids.lastIndex)
        return ids to index
    }

    fun saveSession(ids: List<String>, index: Int) {
        // Skipped when the reset marker changed since construction or storage is disabled.
        if (resetPreferences.getString(resetKey, null) == resetGeneration && storageOK) {
            preferences.edit()
                .putString(sessionIDsKey, ids.joinToString("|"))
                .putInt(sessionIndexKey, index)
                .apply()
        }
    }

    fun clearSession() {
        if (storageOK) preferences.edit().remove(sessionIDsKey).remove(sessionIndexKey).apply()
    }

    fun record(pair: ProContrastPair, outcome: ProContrastOutcome): ProContrastProgress {
        // A changed reset marker disables storage, so the outcome is still returned but not
        // written.
        if (resetPreferences.getString(resetKey, null) != resetGeneration) storageOK = false
        val all = progress().toMutableMap()
        val previous = all[pair.id]
        val now = System.currentTimeMillis()
        val mastery = ProContrastMasteryEngine.masteryLevel(outcome)
        // The streak grows only on mastery 3, e.g. 2 becomes 3; any lower level resets it to 0.
        val consecutive = if (mastery == 3) (previous?.consecutiveMastered ?: 0) + 1 else 0
        // Attempts accumulate, while the other outcome fields are replaced by the latest attempt.
        val next = ProContrastProgress(
            pairId = pair.id,
            changeType = pair.changeType,
            attempts = (previous?.attempts ?: 0) + 1,
            firstTryDifferenceCorrect = outcome.differenceCorrectFirstTry,
            differenceAttemptCount = outcome.differenceAttemptCount,
            questionACorrect = outcome.questionACorrect,
            questionBCorrect = outcome.questionBCorrect,
            usedChineseHint = outcome.usedChineseHint,
            usedWordHint = outcome.usedWordHint,
            usedTts = outcome.usedTts,
            lastPracticedAt = now,
            consecutiveMastered = consecutive,
            masteryLevel = mastery,
            nextReviewAt = ProContrastMasteryEngine.nextReviewAt(mastery, consecutive, now)
        )
        all[pair.id] = next
        persistProgress(all)
        return next
    }

    private fun persistProgress(all: Map<String, ProContrastProgress>) {
        if (!storageOK) return
        // Merges into the stored JSON rather than replacing it, so entries that progress() skipped
        // stay in storage.
        val json = runCatching { JSONObject(preferences.getString("progress_v1", "{}") ?: "{}") }
            .getOrElse {
                storageOK = false
                return
            }
        all.forEach { (pairId, progress) -> json.put(pairId, progress.toJson()) }
        preferences.edit().putString("progress_v1", json.toString()).apply()
    }

    private fun parse(raw: String): List<ProContrastPair> {
        val root = JSONObject(raw)
        // check throws IllegalStateException, which the runCatching in init turns into an empty
        // pair list.
        check(root.optInt("contentVersion") == 1 && root.optInt("schemaVersion") == 1)
        // The count is compared with the raw array before any pairs are filtered out.
        check(root.getInt("sourcePairCount") == root.getJSONArray("pairs").length())
        val array = root.getJSONArray("pairs")
        val result = (0 until array.length()).mapNotNull { index ->
            val value = array.getJSONObject(index)
            check(value.getString("reviewStatus") == "source_bound_not_human_reviewed")
            check(value.getInt("contentVersion") == 1)
            val pair = ProContrastPair(
                id = value.getString("id"),
                questionAId = value.getString("questionAId"),
                questionBId = value.getString("questionBId"),
                changeType = value.getString("changeType"),
                difficulty = value.getInt("difficulty"),
                aSegments = parseSegments(value.getJSONArray("aSegments")),
                bSegments = parseSegments(value.getJSONArray("bSegments")),
                differenceZh = value.getString("differenceZh"),
                ruleExplanationZh = value.getString("ruleExplanationZh"),
                memoryContrastZh = value.getString("memoryContrastZh"),
                contentVersion = 1,
                reviewStatus = "source_bound_not_human_reviewed",
                qualityScore = value.optDouble("qualityScore")
            )
            val trackCode = value.getString("trackCode")
            // Pairs whose questions are absent from the supplied list, or that fail
            // ProContrastBinding.matches, are dropped without failing the load.
            val questionA = questionsByID[pair.questionAId]
            val questionB = questionsByID[pair.questionBId]
            // Pairs are only kept for non-CAP_KB goals whose learning tracks include the pair's track.
            if (goal == ProTrack.CAP_KB || learningTracks(goal).none { it.name == trackCode }) {
                null
            } else if (questionA == null || questionB == null ||
                !ProContrastBinding.matches(value, pair, questionA, questionB, goal)) {
                null
            } else pair
        }
        // Duplicate ids among the kept pairs fail the whole load.
        check(result.map(ProContrastPair::id).distinct().size == result.size)
        return result
    }

    private fun parseSegments(array: JSONArray): List<ProContrastSegment> =
        (0 until array.length()).map {
            val value = array.getJSONObject(it)
            ProContrastSegment(value.getString("text"), value.getBoolean("isDifferent"))
        }

    private fun parseProgress(value: JSONObject?): ProContrastProgress? {
        value ?: return null
        // A missing pairId or changeType throws; other missing fields default to 0 or false.
        return ProContrastProgress(
            pairId = value.getString("pairId"),
            changeType = value.getString("changeType"),
            attempts = value.optInt("attempts"),
            firstTryDifferenceCorrect = value.optBoolean("firstTryDifferenceCorrect"),
            differenceAttemptCount = value.optInt("differenceAttemptCount"),
            questionACorrect = value.optBoolean("questionACorrect"),
            questionBCorrect = value.optBoolean("questionBCorrect"),
            usedChineseHint = value.optBoolean("usedChineseHint"),
            usedWordHint = value.optBoolean("usedWordHint"),
            usedTts = value.optBoolean("usedTts"),
            lastPracticedAt = value.optLong("lastPracticedAt"),
            consecutiveMastered = value.optInt("consecutiveMastered"),
            masteryLevel = value.optInt("masteryLevel"),
            nextReviewAt = value.optLong("nextReviewAt")
        )
    }

    /**
     * Writes the same keys that parseProgress reads.
     */
    private fun ProContrastProgress.toJson(): JSONObject =
        JSONObject()
            .put("pairId", pairId)
            .put("changeType", changeType)
            .put("attempts", attempts)
            .put("firstTryDifferenceCorrect", firstTryDifferenceCorrect)
            .put("differenceAttemptCount", differenceAttemptCount)
            .put("questionACorrect", questionACorrect)
            .put("questionBCorrect", questionBCorrect)
            .put("usedChineseHint", usedChineseHint)
            .put("usedWordHint", usedWordHint)
            .put("usedTts", usedTts)
            .put("lastPracticedAt", lastPracticedAt)
            .put("consecutiveMastered", consecutiveMastered)
            .put("masteryLevel", masteryLevel)
            .put("nextReviewAt", nextReviewAt)
}

/*
 * Keeps one learner's CAP quiz progress (seen, wrong and favourite question ids, notes, confidence
 * labels, practice sessions, exam history and a per-answer event log) and round-trips it through a
 * schemaVersion 1 JSON document. The constructor parses that document, validate checks it against
 * a catalog, and json writes it back out. The practice builders either return a matching
 * unfinished session or create one and store it under its mode key. record and submit feed the
 * private evidence method, the only code that appends events and updates seen and wrong. studyDays
 * and reviewIds then read those events back.
 */
package com.zalvetro.pro

import java.time.Instant
import java.time.ZoneId
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * A null raw starts empty progress. Otherwise every top-level key except learningDays must be
 * present, and a missing key makes the org.json getters throw.
 */
class ProCapProgress(raw: String? = null) {
    val seen = mutableSetOf<String>(); val wrong = mutableSetOf<String>(); val favorites = mutableSetOf<String>()
    val notes = mutableMapOf<String, String>(); val confidence = mutableMapOf<String, String>()
    val sessions = mutableMapOf<String, ProCapSession>(); val history = mutableListOf<ProCapHistory>()
    val events = mutableListOf<JSONObject>()
    var learningDays: JSONObject? = null

    init {
        if (raw != null) {
            val root = JSONObject(raw)
            // Any schemaVersion other than 1 fails require with IllegalArgumentException before
            // anything else is read.
            require(root.getInt("schemaVersion") == 1); learningDays = root.optJSONObject("learningDays"); readSet(root, "seen", seen); readSet(root, "wrong", wrong); readSet(root, "favorites", favorites)
            readMap(root, "notes", notes); readMap(root, "confidence", confidence)
            val sessionRoot = root.getJSONObject("sessions"); sessionRoot.keys().forEach { key -> sessions[key] = ProCapSession.decode(sessionRoot.getJSONObject(key)) }
            val historyRoot = root.getJSONArray("history"); for (i in 0 until historyRoot.length()) history += ProCapHistory.decode(historyRoot.getJSONObject(i))
            val eventRoot = root.getJSONArray("events"); for (i in 0 until eventRoot.length()) events += eventRoot.getJSONObject(i)
        }
    }

    /**
     * Returns the ISO date string of each event's local day, mapped to a pair of answered count
     * and correct count.
     */
    fun studyDays(zone: ZoneId = ZoneId.systemDefault()): Map<String, Pair<Int, Int>> {
        val seenEvents = mutableSetOf<String>(); val result = mutableMapOf<String, Pair<Int, Int>>()
        events.forEach { event ->
            // Each question counts once per session
            if (!seenEvents.add("${event.getString("session")}|${event.getString("id")}")) return@forEach
            val day = Instant.ofEpochMilli(event.getLong("at")).atZone(zone).toLocalDate().toString()
            val current = result[day] ?: (0 to 0); result[day] = current.first + 1 to current.second + if (event.getBoolean("correct")) 1 else 0
        }
        return result
    }
    /**
     * Picks the newest by startedAt among the plain daily session for the day and its repeats, so
     * a restart started later takes over.
     */
    fun dailySession(day: String) = sessions.values.filter { it.mode == "daily:$day" || it.mode.startsWith("daily:$day:repeat:") }.maxByOrNull { it.startedAt }
    /**
     * Returns where to resume today's daily session: 0 if there is none, the question count if it
     * is completed, otherwise the stored index moved past questions already answered.
     */
    fun dailyResumeIndex(day: String): Int {
        val session = dailySession(day) ?: return 0
        if (session.completed) return session.questions.size
        var index = session.index
        // For example, with index 2 and the questions at 2 and 3 answered, the loop stops at 4.
        while (index < session.questions.size && session.answers.containsKey(session.questions[index].id)) index++
        return index
    }

    private fun readSet(root: JSONObject, key: String, target: MutableSet<String>) { val array = root.getJSONArray(key); for (i in 0 until array.length()) target += array.getString(i) }
    private fun readMap(root: JSONObject, key: String, target: MutableMap<String, String>) { val obj = root.getJSONObject(key); obj.keys().forEach { target[it] = obj.getString(it) } }

    /**
     * learningDays is written only when non-null, matching the optional read in init. The
     * insertion-ordered sets and maps keep their element order in the output.
     */
    fun json(): String = JSONObject().put("schemaVersion", 1).put("seen", JSONArray(seen.toList())).put("wrong", JSONArray(wrong.toList())).put("favorites", JSONArray(favorites.toList())).put("notes", JSONObject(notes.toMap())).put("confidence", JSONObject(confidence.toMap())).put("sessions", JSONObject(sessions.mapValues { it.value.json() })).put("history", JSONArray(history.map { it.json() })).put("events", JSONArray(events)).also { root -> learningDays?.let { root.put("learningDays", it) } }.toString()

    /**
     * Each session must be stored under its own mode and pass its own catalog check. History ids
     * must be unique, and each history entry must have exactly the rule's question count with no
     * repeated question, usedSeconds within the rule's duration, and only answers naming an option
     * of the question they belong to.
     */
    fun validate(catalog: ProCapCatalog) {
        // Only this check carries a message; the later require calls throw with the default text.
        require(sessions.all { (key, session) -> key == session.mode && session.valid(catalog.questions) }) { "CAP checkpoint invalid; original data retained" }
        val ids = history.map { it.id }; require(ids.distinct().size == ids.size)
        history.forEach { item ->
            require(item.questions.size == item.rule.questionCount)
            val questionIds = item.questions.map { it.id }; require(questionIds.distinct().size == questionIds.size)
            require(item.usedSeconds in 0..item.rule.durationSeconds)
            require(item.answers.all { (id, key) -> item.questions.find { it.id == id }?.options?.any { it.key == key } == true })
        }
    }

    internal fun subsetPractice(
        request: ProSubsetPracticeRequest,
        catalog: ProCapCatalog,
        now: Long,
    ): ProCapSession? {
        val questionIDs = request.questionIDs
        val byID = catalog.questions.associateBy { it.id }
        val currentSignatures = byID.mapValues { (_, question) -> question.signature }
        // Creates nothing when the request does not match the catalog's current question
        // signatures.
        if (!request.matches(ProTrack.CAP_KB, currentSignatures)) return null
        val subset = questionIDs.map(byID::getValue)
        // A stored session is reused only if it is unfinished, still valid and has the same ids in
        // the same order. patternPractice, keywordPractice and practiceCategory compare as sets
        // instead.
        sessions[request.sessionKey]?.let { existing ->
            if (
                !existing.completed &&
                existing.valid(catalog.questions) &&
                existing.questions.map(ProCapQuestion::id) == questionIDs
            ) {
                return existing
            }
        }
        return ProCapSession(
            UUID.randomUUID().toString(),
            request.sessionKey,
            subset,
            0,
            mutableMapOf(),
            now,
            0L,
            false,
            null,
        ).also { sessions[request.sessionKey] = it }
    }

    /**
     * Question selection and checking come from ProVerifiedPatternCatalog, and a null result means
     * no session.
     */
    internal fun patternPractice(
        request: ProPatternPracticeRequest,
        catalog: ProCapCatalog,
        now: Long,
    ): ProCapSession? {
        val questions = ProVerifiedPatternCatalog.validatedCAPQuestions(request, catalog) ?: return null
        sessions[request.sessionKey]?.let { existing ->
            if (
                !existing.completed &&
                existing.valid(catalog.questions) &&
                existing.questions.map(ProCapQuestion::id).toSet() ==
                    request.questionIDs.toSet()
            ) {
                return existing
            }
        }
        return ProCapSession(UUID.randomUUID().toString(), request.sessionKey, questions, 0, mutableMapOf(), now, 0L, false, null)
            .also { sessions[request.sessionKey] = it }
    }

    /**
     * Builds a session keyed by the normalised term from at most the first 60 distinct ids. It
     * returns null if any id is missing from the catalog or its Italian text lacks the term as a
     * whole word.
     */
    fun keywordPractice(term: String, questionIDs: List<String>, catalog: ProCapCatalog, now: Long): ProCapSession? {
        if (term.isBlank()) return null
        val identity = "keyword:${ProVocabularyFlashRepository.normalize(term)}"
        val ids = questionIDs.distinct().take(60)
        val current = catalog.questions.associateBy(ProCapQuestion::id)
        if (ids.isEmpty() || ids.any { it !in current }) return null
        // The lookarounds reject letters, digits and underscore on either side, so with the term
        // "sei", "sei anni" matches but "seicento" does not. Regex.escape keeps punctuation in the
        // term literal.
        val pattern = Regex("(?<![\\p{L}\\p{N}_])${Regex.escape(term)}(?![\\p{L}\\p{N}_])", RegexOption.IGNORE_CASE)
        val questions = ids.map(current::getValue)
        if (questions.any { !pattern.containsMatchIn(it.italian) }) return null
        sessions[identity]?.let { existing ->
            if (
                !existing.completed &&
                existing.valid(catalog.questions) &&
                existing.questions.map(ProCapQuestion::id).toSet() == ids.toSet()
            ) {
                return existing
            }
        }
        return ProCapSession(
            UUID.randomUUID().toString(),
            identity,
            questions,
            0,
            mutableMapOf(),
            now,
            0L,
            false,
            null,
        ).also { sessions[identity] = it }
    }

    /**
     * Only ids starting with cap-kb.topic. are accepted, and every requested question id must
     * exist in the current catalog.
     */
    fun practiceCategory(id: String, questionIDs: Set<String>, catalog: ProCapCatalog, now: Long): ProCapSession? {
        val current = catalog.questions.map(ProCapQuestion::id).toSet()
        if (!id.startsWith("cap-kb.topic.") || questionIDs.isEmpty() || current.containsAll(questionIDs).not()) return null
        val identity = "category:$id"
        sessions[identity]?.let { existing ->
            if (
                !existing.completed &&
                existing.valid(catalog.questions) &&
                existing.questions.map(ProCapQuestion::id).toSet() == questionIDs
            ) {
                return existing
            }
        }
        return ProCapSession(
            UUID.randomUUID().toString(),
            identity,
            catalog.questions.filter { it.id in questionIDs },
            0,
            mutableMapOf(),
            now,
            0L,
            false,
            null,
        ).also { sessions[identity] = it }
    }

    /**
     * Category modes are rejected here because practiceCategory owns them. Other unknown modes
     * fall through to the whole catalog.
     */
    fun practice(
        mode: String,
        catalog: ProCapCatalog,
        now: Long,
        day: String,
        italianLevel: String? = null,
        fear: String? = null,
    ): ProCapSession? {
        if (mode.startsWith("category:")) return null
        // For daily, the key is the newest existing daily session's mode, possibly a repeat key,
        // so today's restart is what gets resumed.
        val sessionKey = if (mode == "daily") dailySession(day)?.mode ?: "daily:$day" else mode
        // For the filtered modes this is the exact id set a reusable session must cover. A stored
        // wrong-list session whose questions differ from the current wrong set is replaced, not
        // resumed.
        val requiredIds = when (mode) {
            "wrong" -> catalog.questions.filter { it.id in wrong }.map(ProCapQuestion::id).toSet()
            "unseen" -> catalog.questions.filter { it.id !in seen }.map(ProCapQuestion::id).toSet()
            "favorites" -> catalog.questions.filter { it.id in favorites }.map(ProCapQuestion::id).toSet()
            "weak" -> catalog.questions.filter { it.id in wrong || confidence[it.id] in setOf("蒙的", "不确定") }.map(ProCapQuestion::id).toSet()
            else -> null
        }
        if (requiredIds?.isEmpty() == true) return null
        sessions[sessionKey]?.let { current ->
            if (
                (!current.completed || mode == "daily") &&
                current.valid(catalog.questions) &&
                (requiredIds == null || current.questions.map(ProCapQuestion::id).toSet() == requiredIds)
            ) {
                return current
            }
        }
        // The plan is generated only for daily mode, which makes the later dailyPlan!! safe.
        val dailyPlan = if (mode == "daily") ProDailyPracticeEngine.generateCAP(catalog.questions, wrong, favorites, italianLevel, fear) else null
        val list = when (mode) {
            "random" -> catalog.questions.shuffled()
            "unseen" -> catalog.questions.filter { it.id !in seen }
            "wrong" -> catalog.questions.filter { it.id in wrong }
            "favorites" -> catalog.questions.filter { it.id in favorites }
            "weak" -> catalog.questions.filter { it.id in wrong || confidence[it.id] in setOf("蒙的", "不确定") }
            "numbers" -> catalog.questions.filter { "${it.italian} ${it.options.joinToString(" ") { option -> option.italian }}".any(Char::isDigit) }
            "no_chinese" -> catalog.questions.shuffled().take(30)
            "daily" -> dailyPlan!!.questions
            else -> catalog.questions
        }
        if (list.isEmpty()) return null
        // Stores the plan's reasons and blocks as JSON so they can be saved with the session.
        val dailyPlanJson = dailyPlan?.let {
            JSONObject()
                .put("reasons", JSONObject(it.reasons.mapValues { entry -> entry.value.raw }))
                .put("blocks", JSONArray(
                    it.blocks.map { block -> JSONObject().put("title", block.title).put("subtitle", block.subtitle).put("count", block.count).put("reason", block.reason.raw) },
                ))
        }
        return ProCapSession(
            UUID.randomUUID().toString(),
            sessionKey,
            list,
            0,
            mutableMapOf(),
            now,
            0L,
            false,
            null,
            dailyPlanJson,
            if (mode == "daily") wrong.toSet() else null,
        ).also { sessions[sessionKey] = it }
    }

    /**
     * Values other than the three listed labels are ignored. The label is attached to the latest
     * event for this question and session; with a null sessionId no event can match, because
     * optString never returns null, so only the confidence map changes.
     */
    fun markConfidence(value: String, questionId: String, sessionId: String?) { if (value !in setOf("确定会了", "蒙的", "不确定")) return; confidence[questionId] = value; events.lastOrNull { it.optString("id") == questionId && it.optString("session") == sessionId }?.put("confidence", value) }

    /**
     * Selects answered questions that were either answered wrongly or labelled 蒙的 or 不确定 on that
     * session's event. Unanswered questions are never included.
     */
    fun reviewIds(session: ProCapSession): Set<String> {
        val eventsForSession = events.filter { it.optString("session") == session.id }.associateBy { it.optString("id") }
        return session.questions.filter { question -> session.answers[question.id]?.let { answer -> answer != question.correctOptionKey || eventsForSession[question.id]?.optString("confidence") in setOf("蒙的", "不确定") } == true }.map { it.id }.toSet()
    }
    /**
     * An unfinished review for the same source session is resumed, and once it is completed a new
     * review is built from the current review ids.
     */
    fun review(session: ProCapSession, now: Long): ProCapSession? { val key = "daily-review:${session.id}"; sessions[key]?.takeUnless { it.completed }?.let { return it }; val ids = reviewIds(session); val questions = session.questions.filter { it.id in ids }; if (questions.isEmpty()) return null; return ProCapSession(UUID.randomUUID().toString(), key, questions, 0, mutableMapOf(), now, 0L, false, null).also { sessions[key] = it } }
    /**
     * Only a completed daily session can be restarted. take(10) keeps the first ten characters
     * after daily:, so restarting a ten-character day's repeat keys on that day and does not stack
     * repeat suffixes. The start time is at least one millisecond after the source session's, so
     * dailySession selects the new one.
     */
    fun restartDaily(session: ProCapSession, now: Long): ProCapSession? = if (session.mode.startsWith("daily:").not() || session.completed.not()) null else ProCapSession(UUID.randomUUID().toString(), "daily:${session.mode.removePrefix("daily:").take(10)}:repeat:${UUID.randomUUID()}", session.questions.toList(), 0, mutableMapOf(), maxOf(now, session.startedAt + 1), 0L, false, null, session.dailyPlan?.let { JSONObject(it.toString()) }, wrong.toSet()).also { sessions[it.mode] = it }

    fun record(
        session: ProCapSession,
        questionId: String,
        selected: String,
        now: Long,
    ): Boolean {
        // Exam answers are refused here and only logged through submit. A second answer for the
        // same question is refused, so the first one stands.
        val question = session.questions.firstOrNull { it.id == questionId } ?: return false
        if (
            session.completed ||
            session.mode == "exam" ||
            selected !in question.options.map { it.key } ||
            session.answers.containsKey(questionId)
        ) {
            return false
        }
        session.answers[questionId] = selected
        // Each accepted answer defaults to the confident label until markConfidence replaces it.
        confidence[questionId] = "确定会了"
        evidence(session.id, question, selected, now, true)
        return true
    }
    // Records one answer event per question and session; later calls for the same pair are ignored
    private fun evidence(sessionId: String, q: ProCapQuestion, selected: String?, at: Long, strict: Boolean = false) { if (events.any { it.optString("session") == sessionId && it.optString("id") == q.id }) return; seen += q.id; if (selected == q.correctOptionKey) wrong -= q.id else wrong += q.id; events += JSONObject().put("session", sessionId).put("id", q.id).put("selected", selected ?: JSONObject.NULL).put("correct", selected == q.correctOptionKey).put("signature", q.signature).put("at", at).put("strict", strict).also { if (selected != null) it.put("confidence", "确定会了") } }
    /**
     * The stored exam session is returned whenever it still validates. Otherwise a new one takes
     * the rule's question count from a shuffled catalog with a deadline duration times 1000 ms
     * ahead, for example 1800 s giving 1,800,000 ms.
     */
    fun startExam(catalog: ProCapCatalog, now: Long): ProCapSession { sessions["exam"]?.takeIf { it.valid(catalog.questions) }?.let { return it }; val rule = catalog.rule; return ProCapSession(UUID.randomUUID().toString(), "exam", catalog.questions.shuffled().take(rule.questionCount), 0, mutableMapOf(), now, now + rule.durationSeconds * 1_000L, false, rule).also { sessions["exam"] = it } }
    /**
     * Calling it twice with the same session returns the first history entry and changes nothing.
     * A session without a rule makes requireNotNull throw. Elapsed time is floored to seconds and
     * capped, for example 95,500 ms gives 95 s. Entries are prepended so history runs newest
     * first, and unanswered questions are logged with a null selection and counted wrong.
     */
    fun submit(session: ProCapSession, now: Long): ProCapHistory { history.firstOrNull { it.id == session.id }?.let { return it }; val rule = requireNotNull(session.rule); session.completed = true; val used = ((now - session.startedAt).coerceAtLeast(0L) / 1_000L).toInt().coerceAtMost(rule.durationSeconds); val item = ProCapHistory(session.id, now, used, rule, session.questions.toList(), session.answers.toMap()); history.add(0, item); session.questions.forEach { evidence(session.id, it, session.answers[it.id], now, true) }; return item }
}

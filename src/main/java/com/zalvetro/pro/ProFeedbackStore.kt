/*
 * Keeps content feedback records as one JSON array under a single SharedPreferences key, and sends
 * them to the Pro backend. save checks and prepends a record with status pending. retry finds it
 * through load, posts it through the account, and stores the outcome through update. remove drops
 * a record. Every write goes through persist, which rewrites the whole array, so the public reads
 * and writes lock on the object.
 */
package com.zalvetro.pro

import android.content.Context
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import org.json.JSONArray
import org.json.JSONObject

object ProFeedbackStore {
    private const val PREFS = "pro_content_feedback"

    // Unreadable or malformed stored records yield an empty list.
    @Synchronized
    fun load(context: Context, goal: ProTrack? = null): List<ProContentFeedback> {
        // A missing key reads as an empty array, so a first launch returns an empty list.
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("records", "[]") ?: "[]"
        return runCatching {
            // The goal filter runs only after every record is parsed, so one bad record empties
            // the result for all goals.
            val array = JSONArray(raw)
            (0 until array.length()).map { i ->
                val o = array.getJSONObject(i)
                val s = o.getJSONObject("subject")
                // Options may be absent from a stored record and then become an empty list; a
                // missing status likewise falls back to pending.
                val options = s.optJSONArray("options") ?: JSONArray()
                ProContentFeedback(
                    id = o.getString("id"),
                    subject = ProFeedbackSubject(
                        goal = ProTrack.valueOf(s.getString("goal")),
                        officialQuestionId = s.getString("officialQuestionId"),
                        italianText = s.getString("italianText"),
                        sourceVersion = s.getString("sourceVersion"),
                        options = (0 until options.length()).map { j ->
                            val option = options.getJSONObject(j)
                            ProCapOption(option.getString("key"), option.getString("italian"))
                        },
                    ),
                    reason = ProFeedbackReason.valueOf(o.getString("reason")),
                    note = o.getString("note"),
                    createdAt = o.getLong("createdAt"),
                    appVersion = o.getString("appVersion"),
                    status = o.optString("status", "pending"),
                )
            }.filter { goal == null || it.subject.goal == goal }
        }.getOrDefault(emptyList())
    }

    @Synchronized
    fun save(context: Context, subject: ProFeedbackSubject, reason: ProFeedbackReason, note: String, now: Long = System.currentTimeMillis()): ProContentFeedback {
        // officialQuestionId must be 1 to 12 digits, so "0417" passes while "A12" or a 13-digit id
        // fails with IllegalArgumentException; the goal must also be one of
        // selectableLearningGoals.
        require(subject.goal in selectableLearningGoals && Regex("\\d{1,12}").matches(subject.officialQuestionId) && subject.italianText.isNotEmpty() && subject.sourceVersion.isNotEmpty())
        // The limit is checked on the trimmed note, so surrounding whitespace does not count
        // toward the 2000 characters.
        if (note.trim().length > 2000) throw IllegalArgumentException("补充说明最多 2000 字。")
        val feedback = ProContentFeedback(UUID.randomUUID().toString(), subject, reason, note.trim(), now, "1.3.1 (10)", "pending")
        // The new record goes first, so the stored list runs newest to oldest. Earlier stored
        // entries, including those of other goals, are kept as they are.
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Read before persist overwrites the key; if the old text cannot be parsed, stored is
        // empty and earlier records are not carried over.
        val stored = runCatching { JSONArray(prefs.getString("records", "[]") ?: "[]") }.getOrDefault(JSONArray())
        // Writes a one-element array holding only the new record, which the next read picks up as
        // the head of the merged list.
        persist(context, listOf(feedback))
        val merged = JSONArray(prefs.getString("records", "[]") ?: "[]")
        // Old entries are copied as raw JSON values, not re-parsed into records.
        for (i in 0 until stored.length()) merged.put(stored.get(i))
        prefs.edit().putString("records", merged.toString()).commit()
        return feedback
    }

    suspend fun retry(context: Context, owner: String?, id: String, account: ProDirectAccount): String {
        val record = load(context).firstOrNull { it.id == id } ?: return "本机记录已删除"
        if (record.status == "sent") return "已发送到 Pro 后台审核队列"
        if (owner == null) return "已保存到本机，未登录反馈不会自动上传。"
        if (!account.signedIn || account.userID != owner) return "已保存到本机，请登录原账号后重试。"
        // Captured before the request, so a sign-out or a new session during the call is caught by
        // the check afterwards.
        val generation = account.sessionGeneration
        return try {
            val response = account.api("/api/content/feedback", JSONObject()
                .put("feedbackId", id)
                .put("goal", record.subject.goal.name)
                .put("officialQuestionId", record.subject.officialQuestionId)
                .put("sourceVersion", record.subject.sourceVersion)
                .put("italianText", record.subject.italianText)
                .put("reason", record.reason.name)
                .put("note", record.note)
                .put("platform", "android")
                .put("appVersion", record.appVersion))
            // The account or session must not have changed while the request was in flight.
            if (account.userID != owner || account.sessionGeneration != generation || response.optString("status") != "sent" || !response.optString("feedbackId").equals(id, true)) throw IllegalStateException()
            // Reached only when the server echoes status sent and the same feedbackId, compared
            // ignoring case.
            update(context, id, "sent")
            "已发送到 Pro 后台审核队列"
        } catch (e: CancellationException) {
            // Cancellation is rethrown, so the coroutine stops and the record keeps its current
            // status instead of being marked retry.
            throw e
        } catch (e: Throwable) {
            // Any other failure, including a failed check above, marks the record retry; update
            // leaves a record that is already sent unchanged.
            update(context, id, "retry")
            "已保存，本次联网发送未成功"
        }
    }

    @Synchronized
    fun remove(context: Context, id: String, goal: ProTrack) {
        // Both id and goal must match, so a call with the wrong goal removes nothing.
        persist(context, load(context).filterNot { it.id == id && it.subject.goal == goal })
    }

    // A record already marked "sent" only accepts "sent" again.
    @Synchronized
    private fun update(context: Context, id: String, status: String) {
        // An unknown id leaves every record as it is, but the list is still rewritten.
        persist(context, load(context).map { if (it.id == id && (it.status != "sent" || status == "sent")) it.copy(status = status) else it })
    }

    private fun persist(context: Context, values: List<ProContentFeedback>) {
        val array = JSONArray()
        values.forEach { v ->
            array.put(JSONObject()
                .put("id", v.id)
                .put("subject", JSONObject()
                    .put("goal", v.subject.goal.name)
                    .put("officialQuestionId", v.subject.officialQuestionId)
                    .put("italianText", v.subject.italianText)
                    .put("sourceVersion", v.subject.sourceVersion)
                    .put("options", JSONArray().also { options ->
                        v.subject.options.forEach { option -> options.put(JSONObject().put("key", option.key).put("italian", option.italian)) }
                    }))
                .put("reason", v.reason.name)
                .put("note", v.note)
                .put("createdAt", v.createdAt)
                .put("appVersion", v.appVersion)
                .put("status", v.status))
        }
        // commit writes synchronously and replaces the whole array, so callers must pass the full
        // list they want kept.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("records", array.toString()).commit()
    }
}

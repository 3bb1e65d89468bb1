/*
 * Stores sentence-breakdown practice for one goal: content comes from a bundled JSON asset
 * filtered by tracks and sources, and a snapshot of attempts, the current session and the intro
 * flag lives in SharedPreferences. Statistics and session ordering are derived from attempts whose
 * item still exists with the same content signature. Every change goes through write, which
 * re-reads the stored snapshot, merges attempts and commits. Writing stops for good once storage
 * fails or the goal's reset marker changes. loadError and saved are Compose state, so the UI can
 * observe them.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

class ProSentenceRepository(
    context: Context,
    goal: String,
    tracks: Set<String>,
    sources: List<ProSentenceSource>
) {
    private val prefs = context.getSharedPreferences("pro_sentence_breakdown.$goal", Context.MODE_PRIVATE)
    private val resetPrefs = context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
    private val resetKey = ProLearningResetMarker.key(goal)
    /**
     * Captured once at construction; write compares the current marker with it, so a reset made
     * after this instance was created blocks all later writes.
     */
    private val resetGeneration = resetPrefs.getString(resetKey, null)
    val sources: Map<String, ProSentenceSource> = sources.associateBy { it.id }
    var loadError by mutableStateOf<String?>(null)
        private set
    private var saved by mutableStateOf(ProSentenceSaved())
    private var storageOK = true
    val categories: List<ProSentenceCategory>
    val items: List<ProSentenceItem>
    private val byID: Map<String, ProSentenceItem> get() = items.associateBy { it.id }
    /**
     * Attempts for removed or changed items are left out of statistics but kept in saved.attempts,
     * so they survive later writes.
     */
    private val activeAttempts: List<ProSentenceAttempt> get() = saved.attempts.filter { attempt -> byID[attempt.itemID]?.sourceSignature == attempt.signature }
    val isCAP: Boolean get() = items.firstOrNull()?.isCAP == true
    init {
        val result = runCatching {
            val text = context.assets.open("sentence-breakdown.v1.json").bufferedReader().use { it.readText() }
            ProSentencePolicy.content(text, tracks, this.sources)
        }
        // If loading or validation throws, categories and items stay empty, so sessions, progress
        // and item lookups are empty too.
        categories = result.getOrNull()?.first.orEmpty()
        items = result.getOrNull()?.second.orEmpty()
        if (result.isFailure) loadError = "一句拆懂内容校验失败，请更新 App 后重试。"
        // An unreadable snapshot turns storage off instead of replacing it, which keeps the stored
        // data untouched.
        if (prefs.contains("snapshot")) {
            val saveResult = runCatching { ProSentenceSaved.decode(prefs.getString("snapshot", null)!!) }
            if (saveResult.isSuccess) saved = saveResult.getOrThrow()
            if (saveResult.exceptionOrNull() != null) { storageOK = false; loadError = "本机拆句记录暂时无法读取，原记录已保留。" }
        }
    }
    fun item(id: String): ProSentenceItem? = byID[id]
    fun hasSeenIntro(): Boolean = saved.introSeen
    fun markIntroSeen() { write(saved.copy(introSeen = true)) }
    fun savedSession(): ProSentenceSession? = ProSentencePolicy.resumed(saved.session, byID)
    fun progress(category: String): ProSentenceProgress = ProSentencePolicy.progress(activeAttempts.filter { byID[it.itemID]?.categoryId == category })
    fun totalAttempts(): Int = activeAttempts.size
    fun averageMastery(): Double {
        val seen = categories.map { progress(it.id) }.filter { it.attempts > 0 }
        // Only practised categories count, and the sum is divided by three per category. Example:
        // levels 3 and 0 give 3 / 6 = 0.5.
        return if (seen.isEmpty()) 0.0 else seen.sumOf { it.masteryLevel }.toDouble() / (seen.size * 3.0)
    }
    /**
     * On ties the earliest category in list order wins; with no categories a fixed title is
     * returned.
     */
    fun weakPatternTitle(): String = categories.minByOrNull { progress(it.id).masteryLevel }?.titleZh ?: "条件与例外"
    /**
     * Attempt timestamps are compared as dates in the device's current time zone.
     */
    fun todayCompletedCount(): Int = activeAttempts.count { Instant.parse(it.at).atZone(ZoneId.systemDefault()).toLocalDate() == LocalDate.now() }
    fun itemCount(category: String): Int = items.count { it.categoryId == category }
    // Weakest, unpractised and recently failed categories come first, easier items ahead of harder ones.
    fun session(category: String? = null, count: Int = 8): List<String> = items.filter { category == null || it.categoryId == category }.sortedWith(compareByDescending<ProSentenceItem> { progress(it.categoryId).let { item -> (3 - item.masteryLevel) * 2000 + (if (item.attempts == 0) 3000 else 0) + (if (item.latestErrorType != null) 1500 else 0) + (4 - it.difficulty) * 100 } }.thenBy { it.id }).take(count.coerceAtLeast(0)).map { it.id }
    fun makeSession(ids: List<String>, index: Int = 0): ProSentenceSession {
        val valid = ids.filter(byID::containsKey)
        // Unknown ids are dropped and the index is clamped, so an empty list gets index 0.
        // Per-item signatures are recorded with the session for later checks against changed
        // content.
        return ProSentenceSession(itemIDs = valid, signatures = valid.associateWith { byID.getValue(it).sourceSignature }, index = index.coerceIn(0, valid.lastIndex.coerceAtLeast(0)))
    }
    fun saveSession(session: ProSentenceSession): Boolean = write(saved.copy(session = session))
    fun clearSession(): Boolean = write(saved.copy(session = null))
    fun record(item: ProSentenceItem, outcome: ProSentenceOutcome, token: String, session: ProSentenceSession, at: String = Instant.now().toString()): Boolean {
        // Only records the current item of a session in Feedback phase whose token and latest
        // outcome match the arguments.
        if (!storageOK || item.sourceSignature != byID[item.id]?.sourceSignature || outcome.usedHintCount < 0 || token.isBlank() || token != session.attemptToken || session.phase != ProSentencePhase.Feedback || session.latestOutcome != outcome || session.itemIDs.getOrNull(session.index) != item.id || session.signatures[item.id] != item.sourceSignature) return false
        // A repeated token leaves attempts unchanged but still saves the session, so retrying a
        // record call adds nothing.
        if (saved.attempts.any { it.token == token }) return write(saved.copy(attempts = saved.attempts, session = session))
        return write(saved.copy(attempts = saved.attempts + ProSentenceAttempt(token, item.id, item.sourceSignature, at, outcome), session = session))
    }
    private fun write(value: ProSentenceSaved): Boolean {
        if (!storageOK) return false
        if (resetPrefs.getString(resetKey, null) != resetGeneration) {
            storageOK = false
            loadError = "学习记录已重置，请重新打开练习。"
            return false
        }
        val latestResult = runCatching {
            prefs.getString("snapshot", null)?.let(ProSentenceSaved::decode)
        }
        // A missing snapshot merges as empty, but an unreadable one halts writing.
        if (latestResult.getOrNull() == null && latestResult.exceptionOrNull() != null) { storageOK = false; loadError = "本机拆句记录暂时无法读取，原记录已保留。"; return false }
        val latest = latestResult.getOrNull()
        // Keep attempts stored by other writers; on token clashes the new value wins.
        val attemptTokens = value.attempts.map(ProSentenceAttempt::token).toSet()
        // Attempts are sorted by time, then by token, so two attempts at the same instant keep a
        // stable order.
        val merged = (value.attempts + latest?.attempts.orEmpty().filter { it.token !in attemptTokens }).sortedWith(compareBy<ProSentenceAttempt>({ Instant.parse(it.at) }, ProSentenceAttempt::token))
        val next = value.copy(attempts = merged)
        // commit is synchronous, and the in-memory state changes only after it succeeds.
        return if (prefs.edit().putString("snapshot", next.json()).commit()) { saved = next; true } else { loadError = "本机保存失败，请稍后重试。"; false }
    }
}

/*
 * Holds one day's round of question ids, with per-id reasons, plan blocks and an optional target,
 * and round-trips it through a JSON string. encode writes only the optional keys that have
 * content, and decode reads them back with defaults. decode returns null on null or malformed
 * input. isComplete counts only the first outcome per round id.
 */
package com.zalvetro.pro

import org.json.JSONArray
import org.json.JSONObject

data class ProDailyRound(
    val date: String, val questionIds: List<String>, val ended: Boolean = false, val legacyDateUnknown: Boolean = false,
    val reasons: Map<String, String> = emptyMap(), val blocks: List<ProDailyPlanBlock> = emptyList(), val targetCount: Int? = null,
) {
    // A positive stored target wins; otherwise at least 60 questions are expected.
    val expectedTarget get() = targetCount?.takeIf { it > 0 } ?: maxOf(60, questionIds.size)

    fun encode(): String {
        val obj = JSONObject().put("date", date).put("ids", JSONArray(questionIds)).put("ended", ended).put("legacyDateUnknown", legacyDateUnknown)
        // Empty reasons, empty blocks and a null target are left out of the JSON; decode's opt and
        // has checks turn those missing keys back into the defaults.
        if (reasons.isNotEmpty()) obj.put("reasons", JSONObject(reasons))
        targetCount?.let { obj.put("targetCount", it) }
        if (blocks.isNotEmpty()) obj.put("blocks", JSONArray(blocks.map { JSONObject().put("title", it.title).put("subtitle", it.subtitle).put("count", it.count).put("reason", it.reason.raw) }))
        return obj.toString()
    }

    fun firstAttempts(outcomes: JSONArray): List<JSONObject> {
        // seen keeps only the first outcome for each id. Entries that are not objects, and ids
        // outside the round, are skipped. Example: outcomes a, b, a, z against ids a, b give two
        // entries.
        val ids = questionIds.toSet(); val seen = linkedSetOf<String>()
        return (0 until outcomes.length()).mapNotNull { outcomes.optJSONObject(it) }
            .filter { it.optString("id").let { id -> id in ids && seen.add(id) } }
    }

    /**
     * Both checks must hold. With 60 ids, no stored target and 60 answered ids, the round is
     * complete; with 40 ids the target is 60, so it never is.
     */
    fun isComplete(outcomes: JSONArray) = questionIds.size >= expectedTarget && firstAttempts(outcomes).size == questionIds.size

    companion object {
        /**
         * runCatching turns any JSON or type error into null, so one bad field rejects the whole
         * round.
         */
        fun decode(raw: String?): ProDailyRound? = runCatching {
            if (raw == null) return null
            val obj = JSONObject(raw); val ids = obj.getJSONArray("ids")
            val reasonsObj = obj.optJSONObject("reasons") ?: JSONObject(); val blocksArray = obj.optJSONArray("blocks") ?: JSONArray()
            ProDailyRound(
                obj.getString("date"), (0 until ids.length()).map(ids::getString).distinct(), obj.optBoolean("ended"), obj.optBoolean("legacyDateUnknown"),
                reasonsObj.keys().asSequence().associateWith(reasonsObj::getString),
                (0 until blocksArray.length()).mapNotNull { i ->
                    val b = blocksArray.optJSONObject(i) ?: return@mapNotNull null
                    // A block that is not an object or has an unknown reason is dropped alone. A
                    // missing title, subtitle or count throws, and the whole decode then fails.
                    val reason = ProDailyReason.entries.firstOrNull { it.raw == b.optString("reason") } ?: return@mapNotNull null
                    ProDailyPlanBlock(b.getString("title"), b.getString("subtitle"), b.getInt("count"), reason)
                },
                if (obj.has("targetCount")) obj.getInt("targetCount") else null,
            )
        }.getOrNull()
    }
}

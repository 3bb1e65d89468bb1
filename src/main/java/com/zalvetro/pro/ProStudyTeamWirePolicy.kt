/*
 * Interprets study-team API replies: whether a 403 revokes offline access, which error text can be
 * shown, and whether a reply matches the selected goal.
 */
package com.zalvetro.pro

import org.json.JSONObject

internal object ProStudyTeamWirePolicy {
    /**
     * The query string is stripped first, so a 403 from /api/study-team?x=1 does not revoke.
     */
    fun revokesOfflineAccess(path: String, status: Int): Boolean =
        status == 403 && path.substringBefore('?') != "/api/study-team"

    fun message(path: String, status: Int, raw: String): String? {
        // Only non-401 4xx/5xx replies from the team endpoint yield text; unparsable JSON, a
        // non-string error, or a blank or over-240-char error all give null.
        if (path.substringBefore('?') != "/api/study-team" || status !in 400..599 || status == 401) return null
        return runCatching { JSONObject(raw).opt("error") as? String }.getOrNull()
            ?.takeIf { it.isNotBlank() && it.length <= 240 }
    }

    fun requireGoal(json: JSONObject, goal: ProTrack, action: String) {
        check(json.optBoolean("ok") && json.optString("goal") == goal.name) { "小队数据暂时无法读取，请重试" }
        // Only dashboard and update_settings must also match the goal in result, and in team when
        // has_team is true.
        val valid = when (action) {
            "dashboard", "update_settings" -> json.getJSONObject("result").let { result ->
                result.optString("goal") == goal.name && (!result.optBoolean("has_team") ||
                    result.optJSONObject("team")?.optString("goal") == goal.name)
            }
            else -> true
        }
        check(valid) { "小队驾照与当前选择不一致" }
    }
}

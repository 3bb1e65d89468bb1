/*
 * Sends every study-team action as one request to a single API path, with the action name and the
 * goal's name merged into the payload, and turns the "result" object of typed replies into model
 * classes. Each public method goes through the private request, which checks that the account
 * owner captured at construction is still signed in, sends the call, drops the reply if the user
 * or session generation changed meanwhile, and passes it through the goal check. Typed replies
 * then go through result, which requires a "result" object and hands it to a companion parser.
 */
package com.zalvetro.pro

import java.util.concurrent.CancellationException
import org.json.JSONArray
import org.json.JSONObject

/**
 * 上岸小队接口客户端：绑定创建时登录的账户。
 * 账户切换或会话更替后，进行中的请求结果会被丢弃。
 */
class ProStudyTeamService(
    private val account: ProDirectAccount,
    val goal: ProTrack,
) {
    /**
     * Captured once at construction; if nobody was signed in then, it is null, so isCurrent is
     * false for the service's whole life and every request fails its precondition.
     */
    val owner: String? = account.userID

    /**
     * Compares against the captured owner, so signing out and back in as another user on the same
     * account object makes this false even though signedIn is true.
     */
    fun isCurrent() = owner != null && account.signedIn && account.userID == owner

    /**
     * Throws from result when the reply has no "result" object, instead of returning an empty
     * dashboard.
     */
    suspend fun dashboard(): ProStudyTeamDashboard =
        result(request("dashboard"), ::parseDashboard)

    suspend fun create(
        name: String,
        target: Int,
        examDate: String?,
        displayName: String?,
    ) {
        // A null exam date is sent as an explicit JSON null, while a null display name becomes an
        // empty string.
        request(
            "create",
            JSONObject()
                .put("name", name).put("daily_target", target)
                .put("exam_date", examDate ?: JSONObject.NULL)
                .put("display_name", displayName ?: ""),
        )
    }

    suspend fun join(
        code: String,
        displayName: String?,
    ) {
        // The code is normalised before sending, so " ab12 " goes out as "AB12".
        request(
            "join",
            JSONObject()
                .put("code", code.trim().uppercase()).put("display_name", displayName ?: ""),
        )
    }

    suspend fun leave() {
        request("leave")
    }

    suspend fun archive() {
        request("archive")
    }

    /**
     * Returns an empty string, rather than throwing, when the reply has no result object or no
     * invite_code.
     */
    suspend fun rotateInvite(): String =
        request("rotate_invite").optJSONObject("result")?.optString("invite_code").orEmpty()

    suspend fun removeMember(userId: String) {
        request("remove_member", JSONObject().put("user_id", userId))
    }

    suspend fun transferOwner(userId: String) {
        request("transfer_owner", JSONObject().put("user_id", userId))
    }

    suspend fun updateSettings(
        name: String?,
        target: Int?,
        examDate: String?,
        clearExamDate: Boolean = false,
    ) {
        // clear_exam_date is always sent, but the other fields only when non-null, so null means
        // leave unchanged. Passing examDate with clearExamDate true sends both keys.
        val body = JSONObject().put("clear_exam_date", clearExamDate)
        name?.let { body.put("name", it) }
        target?.let { body.put("daily_target", it) }
        examDate?.let { body.put("exam_date", it) }
        request("update_settings", body)
    }

    suspend fun createChallenge(): String {
        // The result may be a bare string id or an object. For an object, "id" is read first and
        // "challenge_id" is the fallback when "id" is absent.
        val value = request("create_challenge").opt("result")
        val identifier = when (value) {
            is String -> value
            is JSONObject -> value.optString("id", value.optString("challenge_id"))
            else -> ""
        }
        // Any other shape, or a blank id, ends here with IllegalStateException.
        check(identifier.isNotBlank()) { "挑战创建失败，请稍后再试" }
        return identifier
    }

    suspend fun startChallenge(
        challengeId: String,
        clientAttemptId: String,
    ): ProStudyTeamChallengeStart =
        result(
            request(
                "start_challenge",
                JSONObject().put("challenge_id", challengeId)
                    .put("client_attempt_id", clientAttemptId),
            ),
            ::parseChallengeStart,
        )

    suspend fun submitChallenge(
        attemptId: String,
        answers: List<ProStudyTeamDraftAnswer>,
        durationSeconds: Int,
    ): ProStudyTeamChallengeSubmission {
        // Answers are sent in list order, one object per draft answer.
        val items = JSONArray()
        answers.forEach { answer ->
            items.put(
                JSONObject().put("question_id", answer.questionId)
                    .put("selected_answer", answer.selectedAnswer.raw)
                    .put("client_event_id", answer.clientEventId)
                    .put("answered_at", answer.answeredAt),
            )
        }
        // The account's referralDevice value goes along with the submission as device_id.
        return result(
            request(
                "submit_challenge",
                JSONObject().put("attempt_id", attemptId).put("responses", items)
                    .put("duration_seconds", durationSeconds)
                    .put("device_id", account.referralDevice()),
            ),
            ::parseSubmission,
        )
    }

    suspend fun challengeResults(challengeId: String): ProStudyTeamChallengeResults =
        result(
            request(
                "challenge_results",
                JSONObject().put("challenge_id", challengeId),
            ),
            ::parseResults,
        )

    suspend fun nudge(
        userId: String,
        kind: String = "practice",
    ) {
        // kind defaults to "practice" and is sent as reminder_type.
        request("nudge", JSONObject().put("recipient_user_id", userId).put("reminder_type", kind))
    }

    suspend fun updateNotificationSettings(
        team: Boolean,
        reminders: Boolean,
        challenges: Boolean,
    ) {
        request(
            "update_notification_settings",
            JSONObject().put("team_enabled", team)
                .put("reminders_enabled", reminders)
                .put("challenges_enabled", challenges),
        )
    }

    suspend fun setReminderBlock(
        userId: String,
        blocked: Boolean,
    ) {
        request("set_reminder_block", JSONObject().put("user_id", userId).put("blocked", blocked))
    }

    suspend fun markNotificationRead(notificationId: String) {
        request(
            "mark_notification_read",
            JSONObject().put("notification_id", notificationId),
        )
    }

    private suspend fun request(
        action: String,
        payload: JSONObject = JSONObject(),
    ): JSONObject {
        // This fails with IllegalStateException before any network call when the owner is no
        // longer current.
        check(isCurrent()) { "请先登录后使用上岸小队" }
        // Captured before the call, so a renewed session for the same user is also caught by the
        // check after the reply.
        val generation = account.sessionGeneration
        // The payload is copied through a string round trip, so adding action and goal leaves the
        // caller's object untouched. Both keys overwrite any same-named keys in the payload.
        val body =
            JSONObject(payload.toString()).put("action", action)
                .put("goal", goal.name)
        // The account's api call receives the merged body. The reply is not returned until both
        // checks below pass.
        val response = account.api("/api/study-team", body)
        // The account may have changed while the request was in flight.
        if (!isCurrent() || generation != account.sessionGeneration) {
            // Thrown as a cancellation rather than an ordinary error, so coroutine code treats a
            // reply for a stale session as abandoned work.
            throw CancellationException("账号已切换")
        }
        // This runs only after the session check, so a stale reply is discarded before its goal is
        // looked at.
        ProStudyTeamWirePolicy.requireGoal(response, goal, action)
        return response
    }

    /**
     * error throws IllegalStateException when "result" is missing, a JSON null, or not an object,
     * such as a string.
     */
    private fun <T> result(
        root: JSONObject,
        parser: (JSONObject) -> T,
    ): T = parser(root.opt("result") as? JSONObject ?: error("小队数据格式不正确"))

    companion object {
        // goal is required, and getString throws JSONException if it is absent. Missing arrays
        // become empty lists, and missing preferences default every switch to true.
        private fun parseDashboard(value: JSONObject): ProStudyTeamDashboard =
            ProStudyTeamDashboard(
                goal = value.getString("goal"),
                hasTeam = value.optBoolean("has_team"),
                team = value.optJSONObject("team")?.let(::parseTeam),
                today = value.optJSONObject("today")?.let(::parseToday),
                members = value.optJSONArray("members").objects().map(::parseMember),
                recentChallenges =
                    value.optJSONArray("recent_challenges").objects()
                        .map(::parseChallengeSummary),
                unreadNotifications = value.optInt("unread_notifications"),
                notifications =
                    value.optJSONArray("notifications").objects().map { item ->
                        ProStudyTeamNotification(
                            item.optString("id"),
                            item.optString("notification_type"),
                            item.optString("title"),
                            item.optString("body"),
                            item.nullableString("challenge_id"),
                            item.nullableString("actor_display_name"),
                            item.nullableString("read_at"),
                            item.optString("created_at"),
                        )
                    },
                inviteCode = value.nullableString("invite_code"),
                myPreferences =
                    value.optJSONObject("my_preferences")?.let { item ->
                        ProStudyTeamNotificationPreferences(
                            teamEnabled = item.optBoolean("team_notifications_enabled", true),
                            remindersEnabled =
                                item.optBoolean("reminder_notifications_enabled", true),
                            challengesEnabled =
                                item.optBoolean("challenge_notifications_enabled", true),
                        )
                    } ?: ProStudyTeamNotificationPreferences(),
            )

        // daily_target is the only required field here. The other fields fall back to empty
        // strings or 0.
        private fun parseTeam(value: JSONObject) =
            ProStudyTeamSummary(
                value.optString("id"), value.optString("name"),
                value.optString("owner_user_id"), value.getInt("daily_target"),
                value.nullableString("exam_date"), value.optInt("current_streak"),
                value.optInt("best_streak"), value.optInt("member_count"),
            )

        // daily_target_snapshot is required, while the counts default to 0 when missing.
        private fun parseToday(value: JSONObject) =
            ProStudyTeamToday(
                value.optString("study_date"), value.optInt("member_count_snapshot"),
                value.optInt("required_completed_members"), value.getInt("daily_target_snapshot"),
                value.optInt("completed_members"), value.nullableString("goal_reached_at"),
            )

        // A missing display name shows as the default learner label, and a missing role becomes
        // "member".
        private fun parseMember(value: JSONObject) =
            ProStudyTeamMember(
                value.optString("user_id"), value.optString("display_name", "学员"),
                value.optString("avatar_seed"), value.optString("role", "member"),
                value.optInt("unique_question_count"),
                value.optBoolean("completed"), value.optBoolean("can_remind"),
            )

        private fun parseChallengeSummary(value: JSONObject) =
            ProStudyTeamChallengeSummary(
                value.optString("id"), value.optString("created_by"),
                value.optString("status"),
                value.optString("expires_at"), value.optInt("completed_count"),
                value.optInt("participant_count"), value.optString("my_status"),
            )

        // Unlike the other parsers, every question field is required.
        private fun parseChallengeStart(value: JSONObject) =
            ProStudyTeamChallengeStart(
                value.optString("attempt_id"), value.optString("status"),
                value.optString("expires_at"), value.optString("question_bank_version"),
                value.optJSONArray("questions").objects().map {
                    // One question lacking question_id, position or signature makes getString or
                    // getInt throw, failing the whole start.
                    ProStudyTeamChallengeQuestion(
                        it.getString("question_id"), it.getInt("position"), it.getString("signature"),
                    )
                },
            )

        private fun parseSubmission(value: JSONObject) =
            ProStudyTeamChallengeSubmission(
                value.optInt("score"), value.optBoolean("review_unlocked"),
            )

        // isNull is true for both an absent key and JSON null, so either gives a null score, while
        // 0 stays 0.
        private fun parseResults(value: JSONObject) =
            ProStudyTeamChallengeResults(
                value.optBoolean("unlocked"),
                if (value.isNull("my_score")) null else value.optInt("my_score"),
                value.optJSONArray("leaderboard").objects().map {
                    ProStudyTeamLeaderboardEntry(
                        it.optString("user_id"), it.optString("display_name", "学员"),
                        it.optString("avatar_seed"), it.optInt("score"),
                    )
                },
                value.optJSONArray("review").objects().map {
                    // get throws if correct_answer is missing. Its raw value, of any JSON type, is
                    // handed to ProStudyTeamAnswer.decode.
                    ProStudyTeamReviewEntry(
                        it.optString("question_id"),
                        ProStudyTeamAnswer.decode(it.get("correct_answer")),
                        it.optInt("team_wrong_count"), it.optBoolean("i_was_wrong"),
                    )
                },
            )
    }
}

/**
 * A null array gives an empty list, and elements that are not objects are dropped, so [{...}, 3,
 * null] yields one object.
 */
private fun JSONArray?.objects(): List<JSONObject> =
    if (this == null) emptyList() else (0 until length()).map { optJSONObject(it) }.filterNotNull()

/**
 * Blank values and the literal text "null" both map to null. In org.json, a JSON null read with
 * optString becomes that text.
 */
private fun JSONObject.nullableString(key: String): String? =
    optString(key).takeIf { it.isNotBlank() && it != "null" }

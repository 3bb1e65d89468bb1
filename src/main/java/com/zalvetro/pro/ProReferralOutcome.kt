/*
 * Maps a server referral status string to a fixed outcome that carries its user message and a
 * retainsPending flag.
 */
package com.zalvetro.pro

import org.json.JSONObject

enum class ProReferralOutcome(
    val wire: String,
    val message: String,
    val retainsPending: Boolean = false
) {
    REWARDED(
        "rewarded",
        "绑定成功！双方各加7天会员，奖励接在现有账号会员期限之后。"
    ),
    ALREADY_BOUND("already_bound", "这个账号已经绑定过邀请码。"),
    INVALID_CODE("invalid_code", "邀请码无效，请填写朋友的 Pro 邀请码。"),
    SELF_REFERRAL("self_referral", "不能填写自己的邀请码。"),
    EXPIRED_WINDOW("expired_window", "邀请码需要在注册后的48小时内绑定。"),
    /**
     * retainsPending is true only here and on INVALID_DEVICE.
     */
    TRIAL_REQUIRED("trial_required", "邀请码已保存。请先在账号页主动领取3天体验，再回来完成绑定。", true),
    DEVICE_USED("device_used", "这个账号或设备已经使用过邀请奖励。"),
    INVALID_DEVICE("invalid_device", "设备信息未确认，请刷新后重试。", true);

    companion object {
        fun parse(json: JSONObject): ProReferralOutcome {
            // JSONObject.get throws when status is absent, and a status that matches no wire value
            // raises an IllegalStateException through error.
            val outcome = entries.firstOrNull { it.wire == json.get("status") }
                ?: error("未知邀请结果。")
            // A rewarded result must also report rewardDays equal to 7, or require throws.
            if (outcome == REWARDED) require(json.get("rewardDays") == 7)
            return outcome
        }
    }
}

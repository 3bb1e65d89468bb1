/*
 * Holds a user's Pro referral code and invite reward counts. parse builds it from JSON and throws
 * IllegalArgumentException when the scope, code, bound flag or any count fails its check.
 */
package com.zalvetro.pro

import org.json.JSONObject

data class ProReferralState(
    val code: String,
    val successfulInvites: Int,
    val earnedDays: Int,
    val pendingRewardDays: Int,
    val bound: Boolean,
) {
    val shareText: String
        get() = "一起用考 Patente Pro 备考。新用户登录后主动领取3天体验，再填写邀请码 $code，双方各加7天会员： https://invite-share.example/download?ref=$code"

    companion object {
        /**
         * Trims and uppercases, then returns null unless the result is P plus nine hex digits, so
         * " p12ab34cd5 " becomes "P12AB34CD5".
         */
        fun normalize(value: String): String? {
            val code = value.trim().uppercase()
            return code.takeIf { "^P[A-F0-9]{9}$".toRegex().matches(it) }
        }

        fun parse(json: JSONObject): ProReferralState {
            require(json.get("scope") == "zalvetro-pro") { "邀请数据不属于 Pro。" }
            val code = json.getString("code")
            // The stored code must already be in normalized form, so a lowercase or padded code is
            // rejected, not corrected.
            require(normalize(code) == code)
            val bound = json.get("bound")
            require(bound is Boolean)
            val successfulInvites = json.getCount("successfulInvites")
            val earnedDays = json.getCount("earnedDays")
            val pendingRewardDays = json.getCount("pendingRewardDays")
            return ProReferralState(
                code = code,
                successfulInvites = successfulInvites,
                earnedDays = earnedDays,
                pendingRewardDays = pendingRewardDays,
                bound = bound,
            )
        }

        // Accepts only non-negative whole numbers that fit in an Int.
        private fun JSONObject.getCount(name: String): Int {
            val number = this.get(name)
            require(number is Number && number.toDouble() in 0.0..Int.MAX_VALUE.toDouble() && number.toDouble().rem(1) == 0.0)
            return number.toInt()
        }
    }
}

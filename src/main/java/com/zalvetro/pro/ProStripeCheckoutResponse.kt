/*
 * Turns a 409 reply from the two Stripe billing endpoints into an exception whose restart flag
 * picks its message and whose sessionId holds the submitted payment or checkout id. Any other
 * path, status, body or code makes parse return null.
 */
package com.zalvetro.pro

import kotlin.Throws
import kotlin.text.Regex
import org.json.JSONException
import org.json.JSONObject

class ProStripeCheckoutResponse(
    val restart: Boolean,
    val sessionId: String? = null
) : IllegalStateException(
    if (restart) {
        "付款页面已失效，请再次点击微信付款。"
    } else {
        "这次付款已提交，请刷新会员状态，不要重复付款。"
    }
) {
    companion object {
        @Throws(JSONException::class)
        fun parse(path: String, status: Int, raw: String): ProStripeCheckoutResponse? {
            // Both conditions must hold, so a 409 from any other path returns null.
            if (path !in listOf("/api/billing/stripe/checkout", "/api/billing/stripe/qr") || status != 409) return null
            // Malformed JSON returns null rather than throwing.
            val payload = runCatching { JSONObject(raw) }.getOrNull() ?: return null
            return if (path == "/api/billing/stripe/qr") {
                when {
                    payload.optString("code") == "qr_restart_required" ->
                        ProStripeCheckoutResponse(restart = true)
                    // The id must be pi_ followed by 4 to 255 letters or digits, so pi_abcd
                    // matches while pi_abc returns null.
                    payload.optString("code") == "qr_submitted" &&
                        payload.optString("paymentId").matches(Regex("^pi_[A-Za-z0-9]{4,255}$")) ->
                        ProStripeCheckoutResponse(
                            restart = false,
                            sessionId = payload.getString("paymentId")
                        )
                    else -> null
                }
            } else {
                when {
                    // Restart needs both the code and a Boolean true flag; opt returns the raw
                    // value, so a string "true" does not count.
                    payload.optString("code") == "checkout_restart_required" &&
                        payload.opt("checkoutRestartRequired") == true ->
                        ProStripeCheckoutResponse(restart = true)
                    payload.optString("code") == "checkout_submitted" &&
                        payload.optString("sessionId").matches(Regex("^cs_(test_|live_)?[A-Za-z0-9_]{4,255}$")) ->
                        ProStripeCheckoutResponse(
                            restart = false,
                            sessionId = payload.getString("sessionId")
                        )
                    else -> null
                }
            }
        }
    }
}

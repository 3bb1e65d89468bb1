/*
 * Builds a redemption request only after the channel, login, user-ID and code checks pass, and
 * stores the normalized code with its owner and session generation; callers use requireCurrent to
 * cancel stale work and body to get the JSON payload.
 */
package com.zalvetro.pro

import java.util.UUID
import java.util.concurrent.CancellationException

import org.json.JSONObject

data class ProRedemptionRequest private constructor(
  val owner: String,
  val generation: Int,
  val code: String,
) {
  fun requireCurrent(userID: String?, sessionGeneration: Int) {
    if (userID != owner || sessionGeneration != generation) {
      throw CancellationException("账号已切换。")
    }
  }

  fun body(): JSONObject = JSONObject()
    .put("code", code)
    .put("channel", "android_china")

  companion object {
    fun normalizeCode(value: String): String {
      return value.filterNot(Char::isWhitespace).uppercase()
    }

    // Length is counted only after normalization, so " abcd 1234 " passes with 8 characters.
    fun isValidCode(value: String): Boolean {
      val length = normalizeCode(value).length
      return length in 8..40
    }

    fun create(
      value: String,
      channel: String,
      userID: String?,
      generation: Int,
    ): ProRedemptionRequest {
      check(channel == "android_china") { "商店版使用商店购买，不提供兑换码。" }
      check(userID != null) { "请先登录 Pro 账号。" }
      // runCatching turns a parse failure into false, and the round-trip comparison rejects
      // non-canonical forms such as uppercase hex.
      check(
        runCatching { UUID.fromString(userID).toString() == userID }.getOrDefault(false)
      ) { "账号状态无效，请重新登录。" }
      check(isValidCode(value)) { "兑换码格式无效，请检查后重试。" }
      return ProRedemptionRequest(userID, generation, normalizeCode(value))
    }
  }
}

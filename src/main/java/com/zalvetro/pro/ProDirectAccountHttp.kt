/*
 * Sends one JSON request over HTTPS and returns the parsed reply, turning failure statuses into
 * exceptions with user-facing messages. Supabase calls also carry the apikey header. Logouts after
 * auth failures run on the main dispatcher and end the session only if it still holds the rejected
 * token.
 */
package com.zalvetro.pro

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

internal suspend fun ProDirectAccount.http(
    base: String,
    path: String,
    method: String,
    body: JSONObject? = null,
    token: String? = null,
): JSONObject {
    val url = URL(base.trimEnd('/') + path)
    // A non-HTTPS base throws IllegalArgumentException here, before any connection opens.
    require(url.protocol == "https")
    val connection = url.openConnection() as HttpURLConnection
    connection.requestMethod = method
    connection.connectTimeout = 15_000
    connection.readTimeout = 20_000
    connection.setRequestProperty("Content-Type", "application/json")
    connection.setRequestProperty("x-distribution-channel", "android_china")
    if (base == config.optString("supabaseUrl")) {
        connection.setRequestProperty("apikey", config.getString("publishableKey"))
    }
    token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
    try {
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val status = connection.responseCode
        val stream = if (status in 200..299) connection.inputStream else connection.errorStream
        // A missing errorStream leaves the text empty rather than null.
        val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        // A rejected refresh token ends the session it belonged to.
        if (path == "/auth/v1/token?grant_type=refresh_token" && status in listOf(400, 401)) {
            withContext(Dispatchers.Main.immediate) { logoutIfRefreshTokenMatches(body) }
            throw IllegalStateException("登录已过期，请重新登录；学习记录仍保留在原账号下。")
        }
        // A 401 from the API logs out only if the token sent is still the session's.
        if (base == config.optString("apiBaseUrl") && status == 401) {
            withContext(Dispatchers.Main.immediate) { logoutIfAccessTokenMatches(token) }
        }
        // Cached offline data is dropped whenever the team policy says this path and status revoke
        // it.
        if (base == config.optString("apiBaseUrl") && ProStudyTeamWirePolicy.revokesOfflineAccess(path, status)) {
            offline.clear()
        }
        if (base == config.optString("apiBaseUrl")) {
            ProStripeCheckoutResponse.parse(path, status, text)?.let { throw it }
        }
        // Checkout and team-specific errors are thrown before the generic status messages below.
        ProStudyTeamWirePolicy.message(path, status, text)?.let { throw IllegalStateException(it) }
        if (status !in 200..299) throw IllegalStateException(when (status) {
            401 -> "登录已过期，请重新登录。"
            403 -> "请先验证邮箱或检查账号权限。"
            409 -> "这个账号或设备已经领取过试用。"
            else -> "服务暂时不可用（$status），请稍后重试。"
        })
        // A blank 2xx body returns an empty JSONObject instead of failing to parse.
        return if (text.isBlank()) JSONObject() else JSONObject(text)
    } finally { connection.disconnect() }
}

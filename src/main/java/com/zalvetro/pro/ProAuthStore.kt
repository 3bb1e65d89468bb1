/*
 * Keeps auth state as strings in the private "pro_auth" preferences under three keys: "session"
 * and "oauth" hold JSON, and "offline" holds the record exactly as given. Every write uses commit,
 * so it reaches storage before the call returns. clear drops all three keys at once, while
 * clearOAuth and removeOffline drop one each.
 */
package com.zalvetro.pro

import android.content.Context
import org.json.JSONObject

/**
 * The signed-in session, a pending OAuth attempt and the offline membership record, kept in the
 * app's private preferences. Unreadable entries read as absent.
 */
internal class ProAuthStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("pro_auth", Context.MODE_PRIVATE)

    fun readSession(context: Context): ProSession? = runCatching {
        // A missing "session" key returns null from readSession directly; malformed JSON or a
        // missing field throws inside runCatching and also ends as null.
        val json = JSONObject(prefs.getString("session", null) ?: return null)
        ProSession(
            json.getString("accessToken"),
            json.getString("refreshToken"),
            json.getLong("expiresAtEpochMs"),
            json.optString("userID").ifBlank { null },
        )
    }.getOrNull()

    fun save(session: ProSession) {
        // A null userID is written as "", and readSession turns a blank userID back into null, so
        // the round trip keeps it null.
        val json = JSONObject()
            .put("accessToken", session.accessToken)
            .put("refreshToken", session.refreshToken)
            .put("expiresAtEpochMs", session.expiresAtEpochMs)
            .put("userID", session.userID ?: "")
        prefs.edit().putString("session", json.toString()).commit()
    }

    fun clear() {
        prefs.edit().remove("session").remove("oauth").remove("offline").commit()
    }

    fun readOAuth(): ProOAuthAttempt? =
        runCatching { ProOAuthAttempt.parse(JSONObject(prefs.getString("oauth", null) ?: return null)) }.getOrNull()

    fun saveOAuth(attempt: ProOAuthAttempt) {
        prefs.edit().putString("oauth", attempt.json().toString()).commit()
    }

    fun clearOAuth() {
        prefs.edit().remove("oauth").commit()
    }

    fun readOffline(): String? = prefs.getString("offline", null)

    fun saveOffline(record: String) {
        prefs.edit().putString("offline", record).commit()
    }

    fun removeOffline() {
        prefs.edit().remove("offline").commit()
    }
}

/*
 * Immutable value holding two tokens, an expiry in epoch milliseconds and an optional user ID.
 */
package com.zalvetro.pro

data class ProSession(
    val accessToken: String,
    val refreshToken: String,
    val expiresAtEpochMs: Long,
    val userID: String? = null
)

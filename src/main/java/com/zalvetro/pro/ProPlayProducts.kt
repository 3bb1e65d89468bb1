/*
 * Maps product IDs to access lengths in months in declaration order, and turns a user ID into a
 * 64-character lowercase hex account hash.
 */
package com.zalvetro.pro

import java.security.MessageDigest

object ProPlayProducts {
    val periods = linkedMapOf(
        "zalvetro_pro_access_1m" to 1,
        "zalvetro_pro_access_3m" to 3,
        "zalvetro_pro_access_6m" to 6,
    )

    fun accountHash(userId: String): String {
        // Hex-encoded SHA-256 of the user ID.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(userId.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}

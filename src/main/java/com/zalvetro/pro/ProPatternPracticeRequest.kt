/*
 * Describes a pattern practice session and derives a key for it by hashing its sorted,
 * deduplicated IDs and completion flag; the title is not hashed.
 */
package com.zalvetro.pro

import java.security.MessageDigest

data class ProPatternPracticeRequest(
    val patternIDs: List<String>,
    val questionIDs: List<String>,
    val title: String,
    val returnOnCompletion: Boolean = false,
) {
    val sessionKey: String
        get() {
            val signature = buildList {
                addAll(patternIDs.distinct().sorted())
                // The separator keeps one ID list from blending into the other, so moving an ID
                // between lists changes the key.
                add("--questions--")
                addAll(questionIDs.distinct().sorted())
                add(returnOnCompletion.toString())
            }.joinToString("\n")
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(signature.toByteArray())
                .joinToString("") { "%02x".format(it) }
            return "patterns:v1:$digest"
        }
}

/*
 * Hashes the id, Italian text, answer and source version with SHA-256 into lowercase hex.
 */
@file:JvmName("ProMistakeIntelligenceKt")

package com.zalvetro.pro

import java.security.MessageDigest

fun ProQuestion.mistakeSignature(): String {
    val bytes = MessageDigest.getInstance("SHA-256").digest("$id|$italian|$answer|$sourceVersion".toByteArray())
    return bytes.joinToString("") { "%02x".format(it) }
}

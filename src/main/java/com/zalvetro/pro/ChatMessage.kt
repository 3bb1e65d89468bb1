/*
 * Chat message whose timestamp and random UUID id are filled at construction.
 */
package com.zalvetro.pro

import java.util.UUID

internal data class ChatMessage(
    val text: String,
    val fromUser: Boolean,
    val createdAt: Long = System.currentTimeMillis(),
    val id: String = UUID.randomUUID().toString(),
    val hasImage: Boolean = false
)

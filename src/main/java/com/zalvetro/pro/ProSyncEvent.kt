/*
 * Holds one sync event; by default it gets a random UUID id and the current time.
 */
package com.zalvetro.pro

import java.util.UUID

data class ProSyncEvent(
    val id: String = UUID.randomUUID().toString(),
    val kind: String,
    val payload: String,
    val createdAtEpochMs: Long = System.currentTimeMillis(),
)

/*
 * Sync event record: id, kind, payload text and epoch-millisecond creation time.
 */
package com.zalvetro.pro

data class SyncEventEntity(
    val eventId: String,
    val kind: String,
    val payload: String,
    val createdAtEpochMs: Long,
)

/*
 * Keeps a per-scope queue of sync events in a JSON array file, loaded once at construction.
 * Appends are idempotent by id, peek reads without removing anything, and acknowledge drops the
 * ids the server accepted. Every change goes through commit, which writes a temporary file, syncs
 * it, atomically renames it over the queue file and only then replaces the in-memory list. Public
 * methods synchronize on the instance only, so two instances over the same file do not coordinate.
 */
package com.zalvetro.pro

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class ProOfflineQueue(directory: File, scope: String) {
    private val file: File
    private var events: List<ProSyncEvent>

    init {
        require(scope.matches(Regex("")))
        check(directory.isDirectory || directory.mkdirs())
        file = File(directory, "$scope.json")
        events = if (!file.exists()) emptyList()
        else JSONArray(file.readText()).let { rows ->
            (0 until rows.length()).map { index ->
                rows.getJSONObject(index).let {
                    ProSyncEvent(
                        it.getString(""),
                        it.getString("kind"),
                        it.getString("payload"),
                        it.getLong("createdAtEpochMs")
                    )
                }
            }
        }
    }

    @Synchronized
    fun append(kind: String, payload: String, id: String = UUID.randomUUID().toString()): String {
        // Throws IllegalArgumentException for any id that is not a UUID.
        UUID.fromString(id)
        // Repeating an id with identical kind and payload returns without writing, while differing
        // content for that id fails.
        events.firstOrNull { it.id == id }?.let {
            require(it.kind == kind && it.payload == payload)
            return id
        }
        commit(events + ProSyncEvent(id, kind, payload))
        return id
    }

    @Synchronized
    fun peek(limit: Int = 100): List<ProSyncEvent> = events.take(maxOf(0, limit))

    @Synchronized
    @Deprecated("Use peek then acknowledge server accepted IDs; reading never deletes events")
    fun drain(): List<ProSyncEvent> = events.toList()

    @Synchronized
    fun acknowledge(acceptedIds: Set<String>) {
        // Unknown ids are ignored, but the file is rewritten even when nothing matched.
        commit(events.filterNot { it.id in acceptedIds })
    }

    private fun commit(next: List<ProSyncEvent>) {
        val json = JSONArray(next.map { event ->
            JSONObject().put("", event.id).put("kind", event.kind)
                .put("payload", event.payload)
                .put("createdAtEpochMs", event.createdAtEpochMs)
        })
        // Kept in the same directory so the move can be an atomic rename.
        val temporary = File(file.parentFile, "${file.name}.pending")
        temporary.outputStream().use { output ->
            output.write(json.toString().toByteArray())
            // Forces the bytes to storage before the rename makes them visible.
            output.fd.sync()
        }
        Files.move(
            temporary.toPath(), file.toPath(),
            StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING
        )
        // Memory changes only after the move succeeds, so a failed write leaves the old list.
        events = next
    }
}

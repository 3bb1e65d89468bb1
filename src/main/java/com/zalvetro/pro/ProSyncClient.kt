/*
 * Sends local sync events to the server's /api/sync endpoint in one blocking POST and returns the
 * ids of the events the server accepted. Each event is sent as an upsert under this device's id,
 * with its creation time as an ISO-8601 UTC instant; for example, 0 ms becomes
 * 1970-01-01T00:00:00Z. A non-2xx status throws, and a response without acceptedEventIds yields an
 * empty list.
 */
package com.zalvetro.pro

import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import java.util.UUID

class ProSyncClient(
    private val baseUrl: String,
    private val accessToken: String,
    private val deviceId: UUID,
) {
    fun upload(events: List<ProSyncEvent>): List<String> {
        // An empty batch makes no network call.
        if (events.isEmpty()) return emptyList()
        val body = JSONObject()
            .put("deviceId", deviceId.toString())
            .put(
                "events",
                JSONArray().also { array ->
                    events.forEach { event ->
                        array.put(
                            JSONObject()
                                .put("eventId", event.id)
                                .put("entityType", event.kind)
                                .put("entityId", event.id)
                                .put("operation", "upsert")
                                .put("payload", JSONObject(event.payload))
                                .put("clientCreatedAt", Instant.ofEpochMilli(event.createdAtEpochMs).toString()),
                        )
                    }
                },
            )
            .toString()
        // Trailing slashes are trimmed, so a base of "x" or "x/" both give "x/api/sync".
        val endpoint = URL("${baseUrl.trimEnd('/')}/api/sync")
        val connection = (endpoint.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Authorization", "Bearer $accessToken")
            setRequestProperty("Content-Type", "application/json")
        }
        try {
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            // This throws IllegalStateException with the status in its message, such as
            // sync_failed_401; the finally block still disconnects.
            if (connection.responseCode !in 200..299) error("sync_failed_${connection.responseCode}")
            val responseJson = connection.inputStream.bufferedReader().use { it.readText() }
            val accepted = JSONObject(responseJson).optJSONArray("acceptedEventIds") ?: return emptyList()
            return (0 until accepted.length()).map { accepted.getString(it) }
        } finally {
            connection.disconnect()
        }
    }
}

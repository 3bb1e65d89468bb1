package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import java.time.Instant
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class ProPracticeProgress(private val learningContext: Context, private val prefs: SharedPreferences) {
    // Queues changed study-tool payloads and unseen AI-chat payloads as pending native events.
    private fun captureStudyToolsForSync() {
        val context = learningContext as? ProLearningContext ?: return
        // With no owner, nothing is queued and the baseline flag stays unset.
        if (context.owner == null) return
        val events = JSONArray(prefs.getString("native.events", "[]"))
        val baselineReady = prefs.getBoolean("native.tools.baseline", false)
        // Latest stored event per study-tool identity (newest "at", ties broken by larger "id").
        val latestTool = mutableMapOf<String, JSONObject>()
        for (index in 0 until events.length()) {
            val payload = events.getJSONObject(index).getJSONObject("payload")
            val identity = ProStudyToolSync.identity(payload)
            val current = events.getJSONObject(index)
            val previous = latestTool[identity]
            if (identity != null && (
                previous == null ||
                    Instant.parse(previous.getString("at")) < Instant.parse(current.getString("at")) ||
                    Instant.parse(previous.getString("at")) == Instant.parse(current.getString("at")) &&
                    previous.getString("id") < current.getString("id")
            )) latestTool[identity] = current
        }
        ProStudyToolSync.capture(learningContext, events).forEach { payload ->
            val identity = ProStudyToolSync.identity(payload) ?: return@forEach
            val existing = latestTool[identity]?.getJSONObject("payload")
            // Canonical comparison means formatting-only differences queue nothing. A guide edited
            // after the latest event still queues one.
            if (existing != null && ProStudyToolSync.canonical(JSONObject(existing.getString("text"))) == ProStudyToolSync.canonical(JSONObject(payload.getString("text"))) &&
                !ProStudyToolSync.guideEditedAfter(payload, learningContext, latestTool[identity]!!.getString("at"))
            ) return@forEach
            // Fallback order: the payload's own timestamp, then the guide's, then now. Before the
            // first successful save, baselineTime is used instead, so existing tools aren't all
            // dated to the first sync.
            val timestamp = ProPracticeMetadataSync.timestamp(payload)
                ?: ProStudyToolSync.guideTimestamp(payload, learningContext)
                ?: if (baselineReady) Instant.ofEpochMilli(System.currentTimeMillis()).toString() else
                    ProStudyToolSync.baselineTime(payload)
            latestTool[identity] = JSONObject()
                .put("id", UUID.randomUUID().toString())
                .put("at", timestamp)
                .put("payload", payload)
                .put("pending", true)
            // Keeping latestTool current means a later payload with the same identity in this
            // batch is compared against this event.
            events.put(latestTool[identity])
        }
        val existingChats = (0 until events.length())
            .mapNotNull { ProAIChatSync.identity(events.getJSONObject(it).getJSONObject("payload")) }
            .toMutableSet()
        ProAIChatSync.capture(learningContext).forEach { payload ->
            val identity = ProAIChatSync.identity(payload) ?: return@forEach
            // A chat identity is queued once. Later changes to an already stored chat are ignored.
            if (!existingChats.add(identity)) return@forEach
            events.put(JSONObject().put("id", UUID.randomUUID().toString()).put("at", Instant.ofEpochMilli(ProAIChatSync.record(payload).at).toString()).put("payload", payload).put("pending", true))
        }
        // Commit blocks until the write finishes, and check throws if it fails. Setting the
        // baseline flag here makes later runs stamp undated changes with the current time.
        check(prefs.edit().putString("native.events", events.toString()).putBoolean("native.tools.baseline", true).commit())
    }

}

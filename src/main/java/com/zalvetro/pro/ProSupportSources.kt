/*
 * Builds official exam source links for a track from bundled JSON assets. The CAP_KB track takes
 * one locator from its knowledge-base file, and every other track collects the locators of
 * qualifying exam profiles. Locators are deduplicated and paired with fixed display text. Any
 * missing asset, key or bad JSON gives an empty list.
 */
package com.zalvetro.pro

import android.content.Context
import org.json.JSONObject

object ProSupportSources {
    fun load(context: Context, track: ProTrack): List<ProSupportSource> = runCatching {
        val locators = if (track == ProTrack.CAP_KB) {
            val kb = JSONObject(context.assets.open("cap-kb.v1.json").bufferedReader().use { it.readText() })
            listOf(kb.getJSONObject("exam").getString("sourceLocator"))
        } else {
            val root = JSONObject(context.assets.open("exam-profiles.v1.json").bufferedReader().use { it.readText() })
            val profiles = root.getJSONArray("profiles")
            val names = learningTracks(track).map { it.name }
            (0 until profiles.length())
                .map { profiles.getJSONObject(it) }
                .filter { profile ->
                    val targets = profile.getJSONArray("targetTracks")
                    // A profile qualifies only when it is enabled, officially verified, and all
                    // its target tracks are among this track's learning tracks; an empty
                    // targetTracks array passes.
                    profile.optBoolean("enabled") &&
                        profile.optString("verificationStatus") == "official_verified" &&
                        (0 until targets.length()).all { targets.getString(it) in names }
                }
                .map { it.getString("sourceLocator") }
        }
        // Two profiles sharing a locator produce a single entry.
        locators.distinct().map { locator ->
            ProSupportSource(
                "${track.label} 考试官方来源",
                "Ministero delle Infrastrutture e dei Trasporti · 官方考试资料",
                locator,
            )
        }
    }.getOrDefault(emptyList())
}

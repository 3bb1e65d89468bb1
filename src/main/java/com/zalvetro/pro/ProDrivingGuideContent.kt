/*
 * Reads the bundled driving-guide asset and returns the guide for one goal only after checking its
 * shape against ProDrivingGuideFields. Any failed check throws IllegalArgumentException through
 * require, and a missing key or wrong JSON type throws JSONException, so callers get either a
 * checked guide or an exception.
 */
package com.zalvetro.pro

import android.content.Context
import java.io.BufferedReader
import java.net.URI
import org.json.JSONObject

object ProDrivingGuideContent {
    fun load(context: Context, goal: String): JSONObject {
        require(goal in ProDrivingGuideFields.goals)
        val root = JSONObject(context.assets.open("driving-guide.v1.json").bufferedReader().use(BufferedReader::readText))
        require(root.getInt("version") == 1)
        val guide = root.getJSONObject("guides").getJSONObject(goal)
        require(guide.getString("goal") == goal)
        // Equal length plus equal id sets rules out duplicates: 12 steps with one id repeated
        // would give a set of 11 and fail.
        listOf("steps" to ProDrivingGuideFields.steps(goal), "stages" to ProDrivingGuideFields.stages(goal))
            .forEach { (name, expected) ->
                val array = guide.getJSONArray(name)
                require(array.length() == expected.size)
                val actual = List(array.length()) { array.getJSONObject(it).getString("id") }
                require(actual.toSet() == expected)
            }
        val phrases = guide.getJSONArray("phrases")
        require(phrases.length() == 24)
        require(
            List(phrases.length()) { phrases.getJSONObject(it).getString("id") }.toSet().size ==
                24,
        )
        val sources = guide.getJSONArray("officialLinks")
        repeat(sources.length()) {
            val url = URI(sources.getJSONObject(it).getString("url"))
            // Only https links pass, and the host must equal one listed entry exactly, so another
            // subdomain of a listed host is rejected.
            require(url.scheme == "https" && url.host in setOf("www.mit.gov.it", "mit.gov.it", "www.ilportaledellautomobilista.it"))
        }
        return guide
    }
}

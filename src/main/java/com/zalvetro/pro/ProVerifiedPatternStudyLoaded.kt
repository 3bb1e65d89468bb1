/*
 * Builds verified patterns for a track and returns the question count with the pattern list. It is
 * wrapped in Result, so asset or JSON errors become a failure instead of throwing.
 */
package com.zalvetro.pro

import android.content.Context
import org.json.JSONObject

internal fun loadProVerifiedPatterns(
    context: Context,
    track: ProTrack,
    visible: List<ProQuestion>,
): Result<Pair<Int, List<ProVerifiedPattern>>> {
    return runCatching {
        val glossaryJson = context.assets.open("pro-word-glossary.v1.json")
            .bufferedReader(Charsets.UTF_8)
            .use { it.readText() }
        val root = JSONObject(glossaryJson)
        val glossary = buildMap<String, String> {
            root.keys().asSequence().forEach { key ->
                put(key, root.getString(key))
            }
        }
        // putIfAbsent keeps the asset's translation for duplicate keys. languageGlossary only
        // fills missing words.
        val verifiedGlossary = glossary.toMutableMap().apply {
            languageGlossary.forEach { entry -> putIfAbsent(entry.italian, entry.chinese) }
        }

        if (track == ProTrack.CAP_KB) {
            val capJson = context.assets.open("cap-kb.v1.json")
                .bufferedReader(Charsets.UTF_8)
                .use { it.readText() }
            val capCatalog = ProCapCatalog.decode(capJson)
            // For CAP_KB, visible is ignored and the count is the catalog's size.
            capCatalog.questions.size to ProVerifiedPatternCatalog.cap(capCatalog.questions, verifiedGlossary)
        } else {
            val patterns = ProVerifiedPatternCatalog.boolean(
                questions = visible,
                stats = MinedJudgmentLoader.load(context, track.name, visible),
                glossary = verifiedGlossary,
            )
            // Here the count is visible.size, so 40 visible questions give (40, patterns).
            visible.size to patterns
        }
    }
}

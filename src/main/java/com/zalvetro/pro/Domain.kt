/*
 * Track-keyed helpers choose selectable goals, expand a goal into the tracks it covers, and give
 * scope text and mascot image paths. Search normalizes query and target alike before a substring
 * test. Stored JSON outcomes are read back into a question's selected flag.
 */
package com.zalvetro.pro

import java.text.Normalizer
import java.util.Locale
import org.json.JSONArray

/**
 * CQC_COMMON is not offered as a goal; learningTracks adds it for both CQC goals.
 */
val selectableLearningGoals = listOf(
    ProTrack.PATENTE_C,
    ProTrack.PATENTE_D,
    ProTrack.CQC_MERCI,
    ProTrack.CQC_PERSONE,
    ProTrack.CAP_KB
)

/**
 * Returns on the first object entry whose id matches, skipping non-objects; no match gives null.
 */
fun practiceAnswerFromOutcomes(outcomes: JSONArray, questionId: String): Boolean? {
    for (i in 0 until outcomes.length()) {
        val outcome = outcomes.optJSONObject(i) ?: continue
        if (outcome.optString("id") != questionId) continue
        // isNull is true for an absent key as well as JSON null.
        if (outcome.isNull("selected")) return null
        val selected = outcome.opt("selected")
        // Non-Boolean values such as the string "true" are not coerced and yield null.
        return selected as? Boolean
    }
    return null
}

/**
 * CQC_MERCI gives {CQC_COMMON, CQC_MERCI}; other tracks map to themselves.
 */
fun ProTrack.learningTracks(): Set<ProTrack> = when (this) {
    ProTrack.CQC_MERCI -> setOf(ProTrack.CQC_COMMON, ProTrack.CQC_MERCI)
    ProTrack.CQC_PERSONE -> setOf(ProTrack.CQC_COMMON, ProTrack.CQC_PERSONE)
    else -> setOf(this)
}

fun ProTrack.scopeSummary(): String = when (this) {
    ProTrack.CQC_MERCI -> "包含 CQC 公共部分 + 货运专项"
    ProTrack.CQC_PERSONE -> "包含 CQC 公共部分 + 客运专项"
    ProTrack.PATENTE_C -> "只显示 Patente C 适用内容"
    ProTrack.PATENTE_D -> "只显示 Patente D 适用内容"
    ProTrack.CQC_COMMON -> "只显示 CQC 公共部分"
    ProTrack.CAP_KB -> "只显示 CAP KB 官方三选一题"
}

fun ProTrack.mascotPath(): String = when (this) {
    ProTrack.PATENTE_C -> "brand-mascots/patente-c-ui-v1.png"
    ProTrack.PATENTE_D -> "brand-mascots/patente-d-ui-v1.png"
    ProTrack.CQC_MERCI -> "brand-mascots/cqc-merci-ui-v1.png"
    ProTrack.CQC_PERSONE -> "brand-mascots/cqc-persone-ui-v1.png"
    // Sharing the Patente C file means reaction variants are Patente C art too.
    ProTrack.CQC_COMMON -> "brand-mascots/patente-c-ui-v1.png"
    ProTrack.CAP_KB -> "brand-mascots/cap-kb-ui-v1.png"
}

fun ProTrack.mascotPath(reaction: ProMascotAnswerReaction): String {
    if (reaction == ProMascotAnswerReaction.WAITING) return mascotPath()
    // Example: patente-d-ui-v1.png becomes patente-d-<assetSuffix>-ui-v1.png.
    return mascotPath().replace("-ui-v1.png", "-${reaction.assetSuffix}-ui-v1.png")
}

/**
 * NFD splits é into e plus a combining mark that \p{M} strips, so accents and case never affect
 * matching.
 */
fun normalizeSearchText(text: String): String = Normalizer.normalize(ProChineseDisplay.searchText(text), Normalizer.Form.NFD)
    .replace(Regex("\\p{M}"), "")
    .lowercase(Locale.ROOT)
    .trim()

fun searchMatches(target: String, query: String): Boolean {
    val q = normalizeSearchText(query)
    // A query that normalizes to empty matches every target.
    if (q.isEmpty()) return true
    return normalizeSearchText(target).contains(q)
}

/**
 * Gives Java callers static names; both mascotPathOf overloads differ by parameters.
 */
@JvmName("learningTracksOf")
fun learningTracks(track: ProTrack): Set<ProTrack> = track.learningTracks()

@JvmName("mascotPathOf")
fun mascotPath(track: ProTrack): String = track.mascotPath()

@JvmName("mascotPathOf")
fun mascotPath(track: ProTrack, reaction: ProMascotAnswerReaction): String = track.mascotPath(reaction)

/*
 * Decides whether a JSON contrast item, a segmented sentence pair and two questions describe the
 * same contrast. matches compares the track code, ids, Italian text, answers and source version
 * field by field and rejects images. It then checks that the segments rebuild each sentence and
 * passes the segment shape to validDifferences.
 */
package com.zalvetro.pro

import org.json.JSONObject

object ProContrastBinding {

    // Segments must differ in exactly one aligned position, or one side must be the other plus a single "non" segment.
    fun validDifferences(a: List<ProContrastSegment>, b: List<ProContrastSegment>): Boolean {
        val ta = a.map { it.text.trim() }
        val tb = b.map { it.text.trim() }
        if (ta.size == tb.size) {
            // Example: ["il","cane","corre"] against ["il","gatto","corre"] gives [1], so only
            // index 1 may be flagged isDifferent, and it must be flagged on both sides.
            val diffs = ta.indices.filter { ta[it] != tb[it] }
            if (diffs.size != 1) return false
            return a.indices.all { i -> a[i].isDifferent == (i in diffs) && b[i].isDifferent == (i in diffs) }
        }
        val longer = if (ta.size > tb.size) a else b
        val plain = if (ta.size > tb.size) b else a
        val lt = longer.map { it.text.trim() }
        // Only the first "non" counts. With ["non","è"] against ["è"], ni is 0, and removing it
        // must leave exactly the plain texts.
        val ni = lt.indexOf("non")
        if (longer.size != plain.size + 1 || ni < 0) return false
        if (lt.filterIndexed { index, _ -> index != ni } != plain.map { it.text.trim() }) return false
        if (!longer.indices.all { it -> longer[it].isDifferent == (it == ni) }) return false
        return plain.none { it.isDifferent }
    }

    fun matches(item: JSONObject, pair: ProContrastPair, a: ProQuestion, b: ProQuestion, goal: ProTrack): Boolean {
        val code = item.getString("trackCode")
        if (goal == ProTrack.CAP_KB) return false
        if (learningTracks(goal).none { it.name == code }) return false
        if (a.tracks.none { it.name == code } || b.tracks.none { it.name == code }) return false
        if (a.id == b.id || a.id != pair.questionAId || b.id != pair.questionBId) return false
        if (a.italian != item.getString("italianA") || b.italian != item.getString("italianB")) return false
        // The answers must match the item and also be opposite to each other.
        if (a.answer != item.getBoolean("answerA") || b.answer != item.getBoolean("answerB") || a.answer == b.answer) return false
        if (a.sourceVersion != item.getString("sourceVersion") || b.sourceVersion != item.getString("sourceVersion")) return false
        if (a.imagePath != null || b.imagePath != null) return false
        // The segments are joined untrimmed, so they must carry the sentence's spacing exactly.
        if (pair.aSegments.joinToString("") { it.text } != a.italian) return false
        if (pair.bSegments.joinToString("") { it.text } != b.italian) return false
        return validDifferences(pair.aSegments, pair.bSegments)
    }
}

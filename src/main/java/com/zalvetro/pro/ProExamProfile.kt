/*
 * Holds one exam configuration and draws question sets from it. matches accepts a profile only
 * when it is enabled, marked officially verified, and every target track falls within the goal's
 * learning tracks; makeQuestionSet fills the parts in order from one shared pool.
 */
package com.zalvetro.pro

data class ProExamProfile(
    val id: String,
    val profileKey: String,
    val displayNameZh: String,
    val targetTracks: List<ProTrack>,
    val questionCount: Int,
    val durationSeconds: Int,
    val maxErrors: Int,
    val parts: List<ProExamPart>,
    val allowBackNavigation: Boolean,
    val effectiveFrom: String,
    val sourceLocator: String,
    val sourceSha256: String,
    val sourceNote: String,
    val version: Int,
    val enabled: Boolean,
    val verificationStatus: String,
) {
    /**
     * True when the profile key contains either the extension or the common-only marker.
     */
    val requiresQualification: Boolean
        get() = profileKey.contains("EXTENSION") || profileKey.contains("COMMON_ONLY")

    fun matches(goal: ProTrack): Boolean =
        enabled &&
            verificationStatus == "official_verified" &&
            targetTracks.toSet().all { it in goal.learningTracks() }

    /**
     * Returns null if any part lacks enough unused questions or the combined picks differ from
     * questionCount; for example, parts of 2 and 3 with questionCount 6 yield null.
     */
    fun makeQuestionSet(questions: List<ProQuestion>): List<ProQuestion>? {
        val selected = mutableListOf<ProQuestion>()
        // Tracks chosen ids so that a question tagged with several tracks is never picked by two
        // parts.
        val used = mutableSetOf<String>()
        for (part in parts) {
            val candidates = questions
                .filter { part.track in it.tracks && it.id !in used }
                .shuffled()
            if (candidates.size < part.count) return null
            val picked = candidates.take(part.count)
            used.addAll(picked.map(ProQuestion::id))
            selected += picked
        }
        if (selected.size != questionCount) return null
        return selected.shuffled()
    }
}

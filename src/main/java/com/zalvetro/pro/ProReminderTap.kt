/*
 * Holds a reminder tap's owner, track and kind. decode rebuilds it from untyped values, and
 * matches checks it against the current user and track.
 */
package com.zalvetro.pro

import java.util.UUID

data class ProReminderTap(
    val owner: String,
    val goal: ProTrack,
    val kind: ProReminderKind,
) {
    fun matches(
        currentOwner: String?,
        currentGoal: ProTrack,
    ): Boolean {
        // A null current owner counts as guest; an id that is not canonical becomes null and never
        // equals owner.
        val canonicalCurrentOwner = canonicalOwner(currentOwner ?: "guest")
        return owner == canonicalCurrentOwner &&
            goal == currentGoal &&
            goal in selectableLearningGoals
    }

    companion object {
        // Accepts "guest" or a UUID already written in its canonical form (case-insensitive).
        private fun canonicalOwner(value: String): String? {
            if (value == "guest") return value
            // Parse then print rejects text that UUID.fromString accepts but would print
            // differently.
            return runCatching { UUID.fromString(value).toString() }.getOrNull()?.takeIf { it.equals(value, ignoreCase = true) }
        }

        fun decode(
            version: Int,
            owner: String?,
            goal: String?,
            kind: String?,
        ): ProReminderTap? {
            // Any unknown version, goal or kind, or a goal outside selectableLearningGoals, yields
            // null rather than an exception.
            if (version != 1 || owner == null) return null
            val canonicalOwner = canonicalOwner(owner) ?: return null
            val savedGoal = selectableLearningGoals.firstOrNull { candidate -> candidate.name == goal } ?: return null
            val savedKind = ProReminderKind.entries.firstOrNull { candidate -> candidate.name == kind } ?: return null
            return ProReminderTap(canonicalOwner, savedGoal, savedKind)
        }
    }
}

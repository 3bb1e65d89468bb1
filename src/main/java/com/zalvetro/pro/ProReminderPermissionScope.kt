/*
 * Checks whether a saved reminder scope still fits the current user and track: both owners must be
 * null or both set, neither may be "guest", and the rebuilt tap must match.
 */
package com.zalvetro.pro

data class ProReminderPermissionScope(
    val owner: String?,
    val goal: ProTrack,
) {
    fun matches(
        currentOwner: String?,
        currentGoal: ProTrack,
    ): Boolean {
        if ((owner == null) != (currentOwner == null)) return false
        if (owner == "guest" || currentOwner == "guest") return false
        // A null owner on both sides gets here and is compared as "guest".
        return ProReminderTap.decode(
            version = 1,
            owner = owner ?: "guest",
            goal = goal.name,
            kind = ProReminderKind.DAILY.name,
        )
            ?.matches(currentOwner, currentGoal) == true
    }
}

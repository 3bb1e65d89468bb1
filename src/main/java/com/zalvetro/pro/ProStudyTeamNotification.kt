/*
 * Describes one study-team notification, with optional challenge and actor fields.
 */
package com.zalvetro.pro

data class ProStudyTeamNotification(
    val id: String,
    val type: String,
    val title: String,
    val body: String,
    val challengeId: String?,
    val actorDisplayName: String?,
    val readAt: String?,
    val createdAt: String
) {
    /**
     * Unread exactly when readAt is null.
     */
    val isUnread: Boolean
        get() = readAt == null
}

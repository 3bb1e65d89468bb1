/*
 * A drafted answer, defaulting to a random UUID event ID and the current instant.
 */
package com.zalvetro.pro

import java.time.Instant
import java.util.UUID

data class ProStudyTeamDraftAnswer(
    val questionId: String,
    val selectedAnswer: ProStudyTeamAnswer,
    val clientEventId: String = UUID.randomUUID().toString(),
    val answeredAt: String = Instant.now().toString(),
)

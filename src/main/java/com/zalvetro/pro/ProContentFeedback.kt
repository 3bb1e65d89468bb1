package com.zalvetro.pro

/** Segnalazione sul contenuto. */
data class ProContentFeedback(
    val id: String,
    val subject: ProFeedbackSubject,
    val reason: ProFeedbackReason,
    val note: String,
    val createdAt: Long,
    val appVersion: String,
    val status: String,
) {
    /** Whether the record reached the review queue. */
    val submitted: Boolean get() = status == "sent"
}

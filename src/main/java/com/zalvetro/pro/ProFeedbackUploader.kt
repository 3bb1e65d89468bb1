package com.zalvetro.pro

import android.content.Context

/**
 * Files a question report: saved on this device first (ProFeedbackStore), then sent for review when
 * an owner is signed in. The record comes back with its status; a failed send leaves it to retry.
 */
object ProFeedbackUploader {
    suspend fun submit(
        context: Context,
        subject: ProFeedbackSubject,
        reason: ProFeedbackReason,
        details: String,
        contact: String,
        screenshots: List<String>,
        account: ProDirectAccount,
        owner: String?,
    ): Result<ProContentFeedback> = runCatching {
        // The store keeps the report's reason and note; the report form gathers no contact or
        // screenshots.
        val feedback = ProFeedbackStore.save(context, subject, reason, details)
        if (owner != null) ProFeedbackStore.retry(context, owner, feedback.id, account)
        ProFeedbackStore.load(context).firstOrNull { it.id == feedback.id } ?: feedback
    }
}

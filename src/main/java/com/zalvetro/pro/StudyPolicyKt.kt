@file:JvmName("StudyPolicyKt")

package com.zalvetro.pro

import java.util.UUID

/** Scopes managed preference names to the owner account, or to the guest when there is none. */
fun learningPreferenceName(name: String, owner: String?): String {
    // A non-null owner must parse as a UUID, or fromString throws. Its canonical string is used.
    val normalized = owner?.let { UUID.fromString(it).toString() } ?: "guest"
    val managed = name in setOf("pro_learning_goal", "pro_practice_progress", "pro_lesson_quiz", "pro_study_plan", "pro_word_training", "pro_preparation", "pro_driving_guide", "pro_content_feedback", "pro_app_feedback", "pro_question_teacher", "pro_ai_chat") ||
        name.startsWith("pro_vocabulary_flash.") || name.startsWith("pro_keyword_study.") || name.startsWith("pro_verified_patterns.") || name.startsWith("pro_contrast_pairs.") || name.startsWith("pro_sentence_breakdown.")
    // Unmanaged names are returned unchanged, so every account shares them.
    return if (managed) "${name}_account_$normalized" else name
}

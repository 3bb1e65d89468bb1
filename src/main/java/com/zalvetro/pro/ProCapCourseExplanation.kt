/*
 * Finds a CAP_KB question's Chinese explanation text among the bundle's lessons. CAP_KB lessons
 * are tried from last to first. A lesson qualifies only if exactly one of its anchors matches the
 * official number as a single-choice item with the same correct key, and exactly one bilingual
 * segment matches the question's id, signature and Italian text.
 */
package com.zalvetro.pro

object ProCapCourseExplanation {
    fun text(
        question: ProCapQuestion,
        learning: ProLearningBundle,
        goal: ProTrack,
    ): String? {
        if (goal != ProTrack.CAP_KB) return null

        // Later lessons take precedence over earlier ones.
        return learning.lessons
            .filter { it.track == ProTrack.CAP_KB }
            .asReversed()
            .firstNotNullOfOrNull { lesson ->
                val anchor = lesson.anchorsIn(learning.questionAnchors)
                    .singleOrNull { it.officialQuestionId == question.officialNumber }
                    ?.takeIf { anchor ->
                        anchor.questionType == "single_choice" &&
                            anchor.correctOptionKey == question.correctOptionKey
                    }
                    ?: return@firstNotNullOfOrNull null
                // Zero or several matching segments make this lesson yield null, which moves the
                // search to the previous lesson.
                val segment = lesson.bilingual
                    .singleOrNull { segment ->
                        segment.questionId == question.id &&
                            segment.questionSignature == question.signature &&
                            segment.italian == question.italian
                    }
                    ?: return@firstNotNullOfOrNull null
                // The draft text must start with the official answer marker; the remainder is the explanation.
                val prefix = "【官方答案：${question.correctOptionKey}】"
                // With key B, a draft made of the marker followed by " text " yields "text"; a
                // draft holding only the marker trims to empty and is dropped.
                segment.chineseDraft.takeIf { it.startsWith(prefix) }
                    ?.removePrefix(prefix)
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }
            }
    }
}

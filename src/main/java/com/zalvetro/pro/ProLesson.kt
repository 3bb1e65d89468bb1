/*
 * Holds one lesson of a track and picks out the practice question anchors that belong to it.
 */
package com.zalvetro.pro

data class ProLesson(
    val id: String,
    val track: ProTrack,
    val titleZh: String,
    val titleIt: String,
    val objectiveZh: String,
    val estimatedMinutes: Int,
    val introZh: String,
    val sections: List<ProLessonSection>,
    val bilingual: List<ProBilingualSegment>,
    val humanReviewed: Boolean,
    val italianKeywords: List<String> = emptyList(),
    val summaryZh: String = "",
    val learningPath: String? = null,
    val practiceQuestionAnchors: List<ProQuestionLessonAnchor>? = null
) {
    /**
     * Non-null own anchors, even an empty list, replace the bundle. Either way, only anchors
     * matching both this lesson's id and its track are kept.
     */
    fun anchorsIn(bundle: List<ProQuestionLessonAnchor>): List<ProQuestionLessonAnchor> =
        (practiceQuestionAnchors ?: bundle).filter { it.lessonId == id && it.track == track }
}

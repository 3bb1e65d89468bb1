/*
 * Describes one learning image and works out whether learners may see it and which file to
 * preview.
 */
package com.zalvetro.pro

data class ProLearningImage(
    val id: String,
    val file: String,
    val thumbnailFile: String?,
    val titleZh: String,
    val titleIt: String,
    val tracks: List<ProTrack>,
    val category: String,
    val noteZh: String,
    val lessonIds: List<String>,
    val keywordsIt: List<String>,
    val sha256: String,
    val rightsStatus: String,
    val reviewStatus: String,
    val questionRefs: List<ProLearningImageQuestionRef> = emptyList()
) {
    /**
     * Only these three exact status strings make an image visible, and the comparison is
     * case-sensitive; any other status hides it.
     */
    fun isLearnerVisible(): Boolean =
        reviewStatus == "approved_for_staging" ||
            reviewStatus == "approved_for_staging_with_limitation" ||
            reviewStatus == "staging_visual_ok"

    fun previewFile(): String = thumbnailFile ?: file
}

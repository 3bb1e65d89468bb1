/*
 * Groups lessons and question anchors; corrections and easy topics default to empty lists when
 * omitted.
 */
package com.zalvetro.pro

data class ProLearningBundle(
    val lessons: List<ProLesson>,
    val questionAnchors: List<ProQuestionLessonAnchor>,
    val questionCorrections: List<ProClassroomQuestionCorrection> = emptyList(),
    val easyTopics: List<ProEasyTopic> = emptyList()
)

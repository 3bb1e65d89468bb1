package com.zalvetro.pro

/** Cinese e spiegazione corretti, legati al quesito sorgente. */
data class ProClassroomQuestionCorrection(
    val sourceQuestion: ProClassroomQuestionSource,
    val chinese: String,
    val explanation: ProExplanation,
)

/*
 * Finds up to limit questions related to a source question, either through a shared practice
 * category or through a shared lesson anchor. Every match must sit on the tracks that
 * learningTracks returns for the given track.
 */
@file:JvmName("SimilarQuestionsKt")

package com.zalvetro.pro

/** Questions that share a practice category or a lesson with [source] on the tracks learned for [track]. */
fun proSimilarQuestions(source: ProQuestion, questions: List<ProQuestion>, track: ProTrack, categories: List<ProPracticeCategory>, learning: ProLearningBundle, limit: Int = 5): List<ProQuestion> {
    // A non-positive limit, or a source on none of those tracks, gives an empty list.
    if (limit <= 0 || !source.tracks.any{it in learningTracks(track)}) return emptyList()
    val categoryIds = categories.filter{it.trackCodes.any{code-> code in learningTracks(track) } && source.id in it.questionIds}.flatMap{it.questionIds}.toSet()
    val lessonIds = learning.questionAnchors.filter{it.officialQuestionId==source.id && it.track in learningTracks(track) && it.track in source.tracks}.mapNotNull{it.lessonId}.toSet()
    // These id sets still hold the source's own id, which the final filter drops.
    val lessonSiblings = learning.questionAnchors.filter{it.lessonId in lessonIds && it.track in learningTracks(track)}.map{it.officialQuestionId}.toSet()
    // Keeps the input order, skips repeated ids and stops after limit matches.
    return questions.asSequence().filter{it.id!=source.id && it.tracks.any{code->code in learningTracks(track)} && (it.id in categoryIds || it.id in lessonSiblings)}.distinctBy{it.id}.take(limit).toList()
}

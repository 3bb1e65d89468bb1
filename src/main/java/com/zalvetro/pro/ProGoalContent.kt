/*
 * Narrows Pro study content to one goal by keeping only the questions, lessons, anchors, topics,
 * images and categories whose tracks appear in learningTracks(goal), and picks the lesson or image
 * to show beside a question. Questions are filtered first, and that list is passed into learning,
 * where anchors are checked against it for goals other than CAP_KB. imageForQuestion falls back
 * through three stages: an image that references the question itself, then an image for the
 * question's lesson, then a keyword match against the question text.
 */
package com.zalvetro.pro

import java.util.Locale

internal object ProGoalContent {
    /**
     * The route is lowercased first, so "Gallery" with goal CAP_KB becomes "gallery", is found in
     * the set, and returns false. "cap_kb" is allowed only for CAP_KB, and every other route is
     * allowed for any other goal.
     */
    fun supportsFeature(route: String, goal: ProTrack): Boolean {
        val normalized = route.lowercase(Locale.ROOT)
        return when {
            normalized == "cap_kb" -> goal == ProTrack.CAP_KB
            goal != ProTrack.CAP_KB -> true
            else -> normalized !in setOf(
                "contrast_pairs",
                "directions",
                "weak_lessons",
                "comparisons",
                "gallery",
                "vehicle",
                "images",
                "comparison",
                "route",
                "review"
            )
        }
    }

    fun questions(rows: List<ProQuestion>, goal: ProTrack): List<ProQuestion> =
        rows.filter { question ->
            learningTracks(goal).any { it in question.tracks }
        }

    fun learning(bundle: ProLearningBundle, goal: ProTrack, questions: List<ProQuestion>): ProLearningBundle {
        val lessons = bundle.lessons.filter { it.track in learningTracks(goal) }
        val lessonById = lessons.associateBy { it.id }
        val questionById = questions.associateBy { it.id }
        // For CAP_KB, an anchor is judged on its own fields and the questions list is not
        // consulted. For other goals, its question must be in that list and carry the anchor's
        // track. In both cases, a linked lesson must have survived the filter and have the same
        // track.
        val anchors = bundle.questionAnchors.filter { anchor ->
            val appropriateQuestion = if (goal == ProTrack.CAP_KB) {
                anchor.track == ProTrack.CAP_KB &&
                    anchor.questionType == "single_choice" &&
                    anchor.officialAnswer == null &&
                    anchor.correctOptionKey in listOf("A", "B", "C")
            } else {
                questionById[anchor.officialQuestionId]?.tracks.orEmpty().contains(anchor.track)
            }
            anchor.track in learningTracks(goal) && appropriateQuestion &&
                (anchor.lessonId == null || lessonById[anchor.lessonId]?.track == anchor.track)
        }
        // Only lessons that were kept stay in a topic, so {a, b} with only b kept becomes {b}. A
        // topic left with none is dropped.
        val topics = bundle.easyTopics.mapNotNull { topic ->
            val retained = topic.lessonIds.intersect(lessonById.keys)
            topic.copy(lessonIds = retained).takeIf { retained.isNotEmpty() }
        }
        return ProLearningBundle(
            lessons = lessons,
            questionAnchors = anchors,
            easyTopics = topics
        )
    }

    fun images(rows: List<ProLearningImage>, goal: ProTrack): List<ProLearningImage> =
        rows.filter { image ->
            image.isLearnerVisible() && image.tracks.any { it in learningTracks(goal) }
        }

    fun categories(
        rows: List<ProPracticeCategory>,
        goal: ProTrack,
        questionIDs: Set<String>
    ): List<ProPracticeCategory> = rows.filter { category ->
        category.trackCodes.any { it in learningTracks(goal) } &&
            category.questionIds.any { it in questionIDs }
    }

    /**
     * Matching track labels are joined with " · ", and the result is empty when no track matches.
     */
    fun label(question: ProQuestion, goal: ProTrack): String {
        return question.tracks.filter { it in learningTracks(goal) }
            .joinToString(" · ") { it.label }
    }

    fun lessonForQuestion(bundle: ProLearningBundle, question: ProQuestion, goal: ProTrack): ProLesson? {
        if (!question.tracks.any { it in learningTracks(goal) }) return null
        // Tracks are tried in learningTracks(goal) order. If an anchor exists but no lesson has
        // its id and track, that track yields null and the next track is tried.
        return learningTracks(goal).firstNotNullOfOrNull { track ->
            if (track !in question.tracks) return@firstNotNullOfOrNull null
            bundle.questionAnchors.firstOrNull {
                it.officialQuestionId == question.id &&
                    it.track == track &&
                    it.lessonId != null
            }?.let { anchor ->
                bundle.lessons.firstOrNull { it.id == anchor.lessonId && it.track == track }
            }
        }
    }

    /**
     * An image linked to the lesson that also has question refs is preferred. Otherwise, any image
     * linked to the lesson on its track is used.
     */
    fun imageForLesson(rows: List<ProLearningImage>, lesson: ProLesson, goal: ProTrack): ProLearningImage? =
        if (lesson.track !in learningTracks(goal)) null else images(rows, goal)
            .filter { it.lessonIds.contains(lesson.id) && lesson.track in it.tracks }
            .firstOrNull { it.questionRefs.isNotEmpty() }
            ?: images(rows, goal).firstOrNull { it.lessonIds.contains(lesson.id) && lesson.track in it.tracks }

    fun imageForQuestion(
        rows: List<ProLearningImage>,
        question: ProQuestion,
        lesson: ProLesson?,
        goal: ProTrack
    ): ProLearningImage? {
        val selected = question.tracks.filter { it in learningTracks(goal) }.toSet()
        if (selected.isEmpty()) return null
        return explanationImage(
            rows = rows,
            reference = ProLearningImageQuestionRef(
                id = question.id,
                italian = question.italian,
                sourceVersion = question.sourceVersion,
                answer = question.answer
            ),
            tracks = question.tracks,
            goal = goal
        )
            ?: lesson?.let { lesson ->
                imageForLesson(rows.filter { it.questionRefs.isEmpty() }, lesson, goal)
            }
            ?: images(rows, goal)
                .mapNotNull { image ->
                    if (image.tracks.none { it in selected }) {
                        return@mapNotNull null
                    }
                    // Keywords match as whole words, ignoring case, with no letter, digit or
                    // underscore touching either side. The score is the longest matching keyword,
                    // so "stop" and "segnale di stop" both matching scores 15. On a tie,
                    // maxByOrNull keeps the earliest image.
                    val matchLevel = image.keywordsIt
                        .filter { it.isNotBlank() && Regex("(?<![\\p{L}\\p{N}_])${Regex.escape(it)}(?![\\p{L}\\p{N}_])", RegexOption.IGNORE_CASE).containsMatchIn(question.italian) }
                        .maxOfOrNull { it.length }
                        ?: 0
                    if (matchLevel == 0) {
                        null
                    } else {
                        image to matchLevel
                    }
                }
                .maxByOrNull { it.second }
                ?.first
    }

    fun explanationImage(
        rows: List<ProLearningImage>,
        reference: ProLearningImageQuestionRef,
        tracks: List<ProTrack>,
        goal: ProTrack
    ): ProLearningImage? {
        val selected = tracks.filter { it in learningTracks(goal) }.toSet()
        if (selected.isEmpty()) return null
        // An image matches only when its questionRefs contains the given reference and it shares a
        // selected track.
        return images(rows, goal).firstOrNull { image ->
            image.tracks.any { it in selected } && reference in image.questionRefs
        }
    }
}

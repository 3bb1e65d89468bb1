/*
 * Narrows a lesson catalogue to the tracks that learningTracks returns for a goal, then counts,
 * groups, selects and searches within that visible set. Every method that takes a goal starts from
 * visible, so lessons outside the goal's tracks never reach its results; filter and sections work
 * on whatever list they are given. The ids made by collections (track name) and topicCollections
 * ("topic:" plus topic id) are the ids that select resolves in its else branch.
 */
package com.zalvetro.pro

object ProEasyLearnContent {
    fun visible(lessons: List<ProLesson>, goal: ProTrack): List<ProLesson> {
        val tracks = learningTracks(goal)
        return lessons.filter { it.track in tracks }
    }

    /**
     * Completed ids of lessons outside the visible set are ignored.
     */
    fun completedCount(lessons: List<ProLesson>, goal: ProTrack, completed: Set<String>): Int =
        visible(lessons, goal).count { it.id in completed }

    /**
     * Keeps learningTracks order and drops tracks with no visible lesson; visible is recomputed
     * for each track.
     */
    fun collections(lessons: List<ProLesson>, goal: ProTrack): List<ProEasyCollection> =
        learningTracks(goal)
            .filter { track -> visible(lessons, goal).any { it.track == track } }
            .map { ProEasyCollection(it.name, it.label, it.subtitle) }

    /**
     * A topic is listed when at least one of its lesson ids is visible.
     */
    fun topicCollections(lessons: List<ProLesson>, goal: ProTrack, topics: List<ProEasyTopic>): List<ProEasyCollection> =
        topics
            .filter { topic -> visible(lessons, goal).any { it.id in topic.lessonIds } }
            .map { ProEasyCollection("topic:${it.id}", it.titleZh, it.subtitleZh, it.icon) }

    fun select(
        lessons: List<ProLesson>,
        goal: ProTrack,
        id: String,
        completed: Set<String>,
        risks: Map<String, Int>,
        illustrated: Set<String>,
        weak: Set<String> = emptySet(),
        topics: List<ProEasyTopic> = emptyList(),
    ): List<ProLesson> = visible(lessons, goal).filter { lesson ->
        when (id) {
            "all" -> true
            "pictures" -> lesson.id in illustrated
            "focused" -> lesson.learningPath == "focused-v1"
            "unlearned" -> lesson.id !in completed
            "review" -> lesson.id in weak || (risks[lesson.id] ?: 0) > 1
            "keywords" -> lesson.italianKeywords.isNotEmpty()
            else -> if (id.startsWith("topic:")) {
                // An unknown topic id, or an empty topics list, selects nothing.
                topics.firstOrNull { "topic:${it.id}" == id }?.lessonIds?.contains(lesson.id) == true
            } else {
                // Any other id must equal a track name, so an unmatched id yields an empty list.
                lesson.track.name == id
            }
        }
    }

    fun search(lessons: List<ProLesson>, goal: ProTrack, query: String): List<ProLesson> =
        visible(lessons, goal).filter { lesson ->
            val haystack = (
                listOf(
                    lesson.titleZh,
                    lesson.titleIt,
                    lesson.objectiveZh,
                    lesson.introZh,
                    lesson.summaryZh,
                ) +
                    lesson.italianKeywords +
                    lesson.bilingual.flatMap { listOf(it.italian, it.chineseDraft) } +
                    lesson.sections.flatMap { listOf(it.headingZh, it.bodyZh, it.checkpointZh) }
                ).joinToString(" ")
            // Fields are joined with spaces, so searchMatches can match text that spans two
            // adjacent fields.
            searchMatches(haystack, query)
        }

    /**
     * Not limited to a goal; an unknown label keeps every lesson. For "薄弱", a missing risk counts
     * as 0, so a risk of 2 qualifies and 1 does not.
     */
    fun filter(
        lessons: List<ProLesson>,
        label: String,
        completed: Set<String>,
        weak: Set<String>,
        risks: Map<String, Int>,
        anchored: Set<String>,
    ): List<ProLesson> = lessons.filter { lesson ->
        when (label) {
            "未学" -> lesson.id !in completed
            "已学" -> lesson.id in completed
            "薄弱" -> lesson.id in weak || (risks[lesson.id] ?: 0) > 1
            "常考" -> lesson.id in anchored
            else -> true
        }
    }

    /**
     * Sections keep the track order of first appearance; 30 lessons in one track give a single
     * untitled section.
     */
    fun sections(lessons: List<ProLesson>): List<Pair<String, List<ProLesson>>> =
        if (lessons.size > 25 && lessons.map { it.track }.distinct().size > 1) {
            lessons.groupBy { it.track.label }.toList()
        } else {
            listOf("" to lessons)
        }
}

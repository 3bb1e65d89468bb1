/*
 * Turns course lessons into study-guide entries and filters those entries for display. bible keeps
 * only lessons whose track is among the goal's learning tracks and that have a non-blank Chinese
 * title. It cleans their texts through ProLessonTeachingContent.learnerText and assembles a
 * summary, body, keywords and checkpoints, then drops entries whose body ends up blank. filtered
 * narrows the entries by category and by a normalized search query.
 */
package com.zalvetro.pro

object ProExamStudyContent {
    fun bible(
        lessons: List<ProLesson>,
        goal: ProTrack
    ): List<ProBibleLesson> {
        val selectedTracks = goal.learningTracks()
        return lessons
            .filter { it.track in selectedTracks && it.titleZh.isNotBlank() }
            .map { lesson ->
                val bodyParts = buildList {
                    // The body is the cleaned intro followed by each section's heading and cleaned
                    // body on separate lines; blank pieces are dropped before joining with blank
                    // lines.
                    add(lesson.introZh.clean())
                    lesson.sections.forEach { section ->
                        add(listOf(section.headingZh, section.bodyZh.clean()).filter { it.isNotBlank() }.joinToString("\n"))
                    }
                }.filter { it.isNotBlank() }
                // The summary strips a fixed leading sentence from the intro; if nothing remains,
                // it falls back to the objective and then to the lesson summary.
                val intro = lesson.introZh.clean()
                    .removePrefix("本课不让你孤立背答案。")
                    .trim()
                    .ifBlank { lesson.objectiveZh.clean().ifBlank { lesson.summaryZh.clean() } }
                // checkpoints holds the distinct cleaned section checkpoints, joined with
                // blank lines.
                ProBibleLesson(
                    id = lesson.id,
                    title = lesson.titleZh,
                    category = lesson.track.label,
                    summary = intro,
                    content = bodyParts.joinToString("\n\n"),
                    keywords = lesson.italianKeywords.filter { it.isNotBlank() }.distinct(),
                    checkpoints = lesson.sections
                        .map { it.checkpointZh.clean() }
                        .filter { it.isNotBlank() }
                        .distinct()
                        .joinToString("\n\n"),
                    relatedTopics = listOf(lesson.titleIt).filter { it.isNotBlank() },
                    memoryTip = lesson.summaryZh.clean()
                )
            }
            .filter { it.content.isNotBlank() }
    }

    /**
     * Every lesson text passes through this one cleaning step.
     */
    private fun String.clean(): String =
        ProLessonTeachingContent.learnerText(this)

    fun filtered(
        rows: List<ProBibleLesson>,
        category: String,
        query: String,
        normalize: (String) -> String = { it }
    ): List<ProBibleLesson> {
        // The query is normalized once here, and each field below goes through the same normalize
        // function, so both sides match in the same form.
        val normalizedQuery = normalize(query).trim()
        return rows.filter { lesson ->
            val categoryMatches = category == "全部" || lesson.category == category
            // A query that is empty after trimming matches every row; otherwise a case-insensitive
            // substring hit in the title, the summary or the space-joined keywords is enough.
            val queryMatches = normalizedQuery.isEmpty() ||
                listOf(lesson.title, lesson.summary, lesson.keywords.joinToString(" "))
                    .any { normalize(it).contains(normalizedQuery, ignoreCase = true) }
            categoryMatches && queryMatches
        }
    }
}

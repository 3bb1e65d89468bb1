/*
 * Turns a textbook JSON document into chapters, units and source snapshots, then checks them
 * against the live question bank before use. decode only parses: each unit's lesson goes through
 * ProContentLoader.decodeLearning, and no content rules are checked there. validated must run
 * afterwards with the goal and question list. It returns only the chapters for that goal and
 * throws on any mismatch. illustration looks up the explanation image for a lesson on the same
 * learning path.
 */
package com.zalvetro.pro

import org.json.JSONArray
import org.json.JSONObject

data class ProSystemTextbook(
    val schemaVersion: Int,
    val revision: String,
    val chapters: List<ProTextbookChapter>,
) {
    /**
     * Each require throws IllegalArgumentException, and error throws IllegalStateException, so a
     * caller gets either the full list of eligible chapters or an exception.
     */
    fun validated(goal: ProTrack, questions: List<ProQuestion>): List<ProTextbookChapter> {
        require(schemaVersion == 1 && revision == "system-textbook-v1" && goal != ProTrack.CAP_KB)
        // Duplicate chapter ids fail here across all chapters, including those the goal filter
        // drops next.
        require(chapters.map(ProTextbookChapter::id).distinct().size == chapters.size)
        val eligible = chapters.filter { it.track in learningTracks(goal) }
        require(eligible.isNotEmpty())
        // groupBy keeps duplicates, so the singleOrNull lookup below can tell a missing number
        // from one used by two questions.
        val questionById = questions.groupBy(ProQuestion::officialNumber)
        // Unit ids must be unique across every eligible chapter, not just within one.
        val uniqueIds = mutableSetOf<String>()
        eligible.forEach { chapter ->
            require(chapter.titleZh.isNotBlank() && chapter.units.isNotEmpty())
            chapter.units.forEach { unit ->
                val lesson = unit.lesson
                require(uniqueIds.add(unit.id) && unit.id == lesson.id && lesson.track == chapter.track && lesson.learningPath == revision)
                val sourceIds = unit.sources.map(ProTextbookSource::id)
                require(sourceIds.isNotEmpty() && sourceIds.toSet().size == unit.sources.size)
                unit.sources.forEach { source ->
                    val question = questionById[source.id]?.singleOrNull() ?: error("Missing or duplicate textbook source")
                    // Track codes are compared as sets, so order and repeats do not matter, but
                    // the chapter's own track must be listed.
                    require(
                        question.italian == source.italian &&
                            question.answer == source.answer &&
                            question.sourceVersion == source.sourceVersion &&
                            question.tracks.map(ProTrack::name).toSet() == source.trackCodes.toSet() &&
                            source.trackCodes.contains(chapter.track.name) &&
                            question.imagePath == source.imagePath,
                    )
                }
                val anchors = lesson.anchorsIn(emptyList())
                // The anchors must match the sources one for one, both in count and as a set of
                // ids.
                require(anchors.size == sourceIds.size && anchors.map { it.officialQuestionId }.toSet() == sourceIds.toSet())
                // Resolved with an empty bundle, the lesson must still yield exactly as many
                // questions as it has sources.
                require(lessonQuestions(lesson, ProLearningBundle(emptyList(), emptyList()), questions, goal).size == sourceIds.size)
                // Entries with a null questionId still count toward size. For example, with
                // sources {q1,q2} and entries [q1,null], the size is 2 but the set is {q1}, so the
                // check fails.
                require(lesson.bilingual.size == sourceIds.size && lesson.bilingual.mapNotNull { it.questionId }.toSet() == sourceIds.toSet())
                lesson.sections.forEach { section ->
                    section.sourceQuestionId?.let { require(it in sourceIds.toSet()) }
                    section.imagePath?.let { path ->
                        require(path.startsWith("images/") && ".." !in path && ":" !in path)
                        val source = unit.sources.singleOrNull { it.id == section.sourceQuestionId }
                        // An imaged section whose sourceQuestionId is null or matches no source
                        // gives a null source, so the check fails.
                        require(source?.imagePath == path)
                    }
                }
            }
        }
        return eligible
    }

    companion object {
        /**
         * Missing keys throw JSONException, and an unknown trackCode makes valueOf throw.
         * Chapters, units and sources keep their array order.
         */
        fun decode(raw: String): ProSystemTextbook {
            val root = JSONObject(raw)
            val chapters = root.getJSONArray("chapters").objects().map { chapterJson ->
                ProTextbookChapter(
                    id = chapterJson.getString("id"),
                    track = ProTrack.valueOf(chapterJson.getString("trackCode")),
                    titleZh = chapterJson.getString("titleZh"),
                    introZh = chapterJson.getString("introZh"),
                    checkpointZh = chapterJson.getString("checkpointZh"),
                    orientationTitle = chapterJson.getString("orientationTitle"),
                    units = chapterJson.getJSONArray("units").objects().map { unitJson ->
                        val lessonRaw = JSONObject()
                            .put("lessons", JSONArray().put(unitJson.getJSONObject("lesson")))
                            .put("questionAnchors", JSONArray())
                            .toString()
                        // The lesson is wrapped as a one-lesson bundle with empty questionAnchors
                        // so decodeLearning accepts it, and single() throws unless exactly one
                        // lesson comes back. An imagePath that is absent or JSON null becomes
                        // Kotlin null.
                        ProTextbookUnit(
                            id = unitJson.getString("id"),
                            titleZh = unitJson.getString("titleZh"),
                            lesson = ProContentLoader.decodeLearning(lessonRaw).lessons.single(),
                            sources = unitJson.getJSONArray("sources").objects().map { sourceJson ->
                                ProTextbookSource(
                                    id = sourceJson.getString("id"),
                                    italian = sourceJson.getString("italian"),
                                    sourceVersion = sourceJson.getString("sourceVersion"),
                                    trackCodes = sourceJson.getJSONArray("trackCodes").let { codes ->
                                        (0 until codes.length()).map(codes::getString)
                                    },
                                    answer = sourceJson.getBoolean("answer"),
                                    imagePath = if (sourceJson.isNull("imagePath")) null else sourceJson.getString("imagePath"),
                                )
                            },
                        )
                    },
                )
            }
            return ProSystemTextbook(root.getInt("schemaVersion"), root.getString("revision"), chapters)
        }

        /**
         * Returns null for lessons on any other path. Otherwise it returns the image for the first
         * question, in lessonQuestions order, that explanationImage matches, or null if none does.
         */
        fun illustration(
            lesson: ProLesson,
            questions: List<ProQuestion>,
            images: List<ProLearningImage>,
            goal: ProTrack,
        ): ProLearningImage? {
            if (lesson.learningPath != "system-textbook-v1") return null
            return lessonQuestions(lesson, ProLearningBundle(emptyList(), emptyList()), questions, goal)
                .firstNotNullOfOrNull { question ->
                    ProGoalContent.explanationImage(
                        images,
                        ProLearningImageQuestionRef(question.id, question.italian, question.sourceVersion, question.answer),
                        question.tracks,
                        goal,
                    )
                }
        }

        /**
         * getJSONObject throws if an element is not an object.
         */
        private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map(::getJSONObject)
    }
}

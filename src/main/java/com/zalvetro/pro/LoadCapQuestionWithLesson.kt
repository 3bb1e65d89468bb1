package com.zalvetro.pro

import android.content.Context

// 'cap-kb.v1.json' decodes via ProCapCatalog; the matching lesson comes from
// 'lessons.v1.json' (ProQuestionLessonAnchor: officialQuestionId -> lessonId -> ProLesson).
suspend fun loadCapQuestionWithLesson(
    context: Context,
): Pair<ProCapQuestion, ProLesson?>? =
    runCatching {
        val text = context.assets
            .open("cap-kb.v1.json")
            .bufferedReader(Charsets.UTF_8)
            .use { it.readText() }
        // first() throws on an empty catalog. The outer runCatching turns that into a null result
        // instead of a crash.
        val question = ProCapCatalog.decode(text).questions.first()
        // Lesson lookup is best-effort: a failure here keeps the question without a lesson.
        val lesson = runCatching {
            val learning = ProContentLoader.loadLearning(context, "lessons.v1.json")
            val anchor = learning.questionAnchors.firstOrNull {
                it.track == ProTrack.CAP_KB && it.officialQuestionId == question.officialNumber
            }
            // The lesson must also belong to CAP_KB, not just carry the anchored id.
            learning.lessons.firstOrNull { it.id == anchor?.lessonId && it.track == ProTrack.CAP_KB }
        }.getOrNull()
        Pair(question, lesson)
    }.getOrNull()

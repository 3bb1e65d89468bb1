/*
 * Fills a lazy list with lesson cards grouped into titled sections, or with a single placeholder
 * card when there are none. lessonCards gets the groups from groupedLessonSections. For each group
 * it emits a header item and keyed card items, then adds an optional footer note and a spacer that
 * matches the bottom content padding. Each card's click goes through an OpenLessonAction, which
 * hands its lesson to the caller's callback.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class OpenLessonAction(
    private val onOpenLesson: (ProLesson) -> Unit,
    private val lesson: ProLesson
) : () -> Unit {
    override fun invoke() {
        onOpenLesson(lesson)
    }
}

internal fun LazyListScope.lessonCards(
    contentPadding: PaddingValues,
    rowsToShow: List<ProLesson>,
    unitTitle: String,
    progress: Map<String, String>,
    onOpenLesson: (ProLesson) -> Unit
) {
    // The empty case emits only the placeholder card, with no bottom spacer.
    if (rowsToShow.isEmpty()) {
        item {
            ProCard {
                ProChineseText("这里暂时没有文章。", color = mutedInk, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    } else {
        groupedLessonSections(rowsToShow, unitTitle).forEach { section ->
            item { LessonGroupHeader(section.first, section.second) }
            // Keys are lesson ids, so an id must not repeat anywhere in one list, because a lazy
            // list does not accept duplicate keys.
            items(section.second, key = { it.id }, contentType = { "lesson" }) { lesson ->
                LessonProgressCard(lesson, progress[lesson.id] ?: "未学习", OpenLessonAction(onOpenLesson, lesson))
            }
        }

        // The note is added whenever rowsToShow has 40 or more entries, so 40 or 55 show it and 39
        // does not.
        if (rowsToShow.size >= 40) {
            item {
                ProChineseText(
                    "当前显示前 40 篇。进入单篇后可以看全部案例。",
                    color = mutedInk,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }

        item {
            // Adds the bottom inset as scrollable space, so the last card can scroll clear of it.
            Spacer(Modifier.height(contentPadding.calculateBottomPadding()))
        }
    }
}

// Groups by module for the "all" view, by subtopic when any is set, otherwise in numbered chunks of 10.
private fun groupedLessonSections(rowsToShow: List<ProLesson>, unitTitle: String): List<Pair<String, List<ProLesson>>> {
    return when {
        unitTitle == "全部" -> rowsToShow.groupBy { it.moduleTitle }.toList()
        // Lessons with a blank subtopic are grouped under unitTitle, and groupBy keeps groups in
        // the order their keys first appear.
        rowsToShow.any { it.subtopic.isNotBlank() } -> rowsToShow.groupBy { it.subtopic.ifBlank { unitTitle } }.toList()
        else -> rowsToShow.sortedBy { it.reviewAnchor }.chunked(10).mapIndexed { index, chunk -> "${index + 1}．文化・法律・语言${index + 1}" to chunk }
    }
}

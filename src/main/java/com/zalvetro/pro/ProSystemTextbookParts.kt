package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The textbook's title over the chapter list, or the opened chapter's title, intro and checkpoint. */
@Composable
internal fun ChapterHeader(chapter: ProTextbookChapter?, track: ProTrack) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        ProChineseText(chapter?.titleZh ?: "系统课本", color = deepBlue, fontSize = 26.sp, fontWeight = FontWeight.Black)
        ProChineseText(chapter?.orientationTitle ?: "${track.label} · 按章节学习", color = textBlue, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        if (chapter != null) {
            ProChineseText(chapter.introZh, fontSize = 14.sp)
            ProChineseText("本章检查：${chapter.checkpointZh}", color = profileSecondary, fontSize = 12.sp)
        }
    }
}

/** The note above the chapter list. */
@Composable
internal fun TextbookHero() {
    TextbookCard(onClick = {}) {
        ProChineseText("先按主题读懂，再练本节原题", fontSize = 17.sp, fontWeight = FontWeight.Black, color = primaryBlue)
        ProChineseText("每一节对应官方题库里的原题，读完可直接进入本节练习。", fontSize = 13.sp, color = profileSecondary)
    }
}

/** Opens one chapter by writing its id into the shared selection. */
internal class ProSystemTextbookBrowserChapterClick(
    private val chapter: ProTextbookChapter,
    private val selectedID: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        selectedID.value = chapter.id
    }
}

/** Opens the lesson of one unit. */
internal class ProSystemTextbookBrowserUnitClick(
    private val onOpenLesson: (ProTextbookUnit) -> Unit,
    private val unit: ProTextbookUnit,
) : () -> Unit {
    override fun invoke() {
        onOpenLesson(unit)
    }
}

/** A chapter card: title, intro and its number of units. */
internal fun ProSystemTextbookBrowserChapterContent(chapter: ProTextbookChapter): @Composable ColumnScope.() -> Unit = {
    ProChineseText(chapter.titleZh, fontSize = 19.sp, fontWeight = FontWeight.Bold, color = primaryBlue)
    ProChineseText(chapter.introZh, fontSize = 13.5.sp, color = profileSecondary)
    ProChineseText("${chapter.units.size} 节 · 点击展开", fontSize = 12.5.sp, color = textBlue)
}

/** A unit card: its number and title, the lesson's objective, and its completed and weak marks. */
internal fun ProSystemTextbookBrowserUnitContent(
    index: Int,
    unit: ProTextbookUnit,
    completed: Set<String>,
    weak: Set<String>,
): @Composable ColumnScope.() -> Unit = {
    ProChineseText("${index + 1}. ${unit.titleZh}", fontSize = 19.sp, fontWeight = FontWeight.Bold, color = primaryBlue)
    ProChineseText(unit.lesson.objectiveZh, fontSize = 13.5.sp, color = profileSecondary)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        ProChineseText("阅读讲解 →", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = textBlue)
        if (unit.lesson.id in completed) ProChineseText("已学", fontSize = 12.sp, color = successGreen)
        if (unit.lesson.id in weak) ProChineseText("需复习", fontSize = 12.sp, color = errorRed)
    }
}

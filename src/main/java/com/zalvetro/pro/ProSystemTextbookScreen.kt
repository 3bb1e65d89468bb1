package com.zalvetro.pro

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Traffic-system textbook chapter list plus unit drill-down. */
@Composable
fun ProSystemTextbookBrowser(
    list: List<ProTextbookChapter>?,
    goal: ProTrack,
    failed: Boolean,
    onRetry: () -> Unit,
    onOpenLesson: (ProLesson) -> Unit,
    onBack: () -> Unit,
    completed: Set<String>,
    weak: Set<String>,
    modifier: Modifier = Modifier,
) {
    // Keyed by goal.name, so switching track drops the opened chapter. The id is a nullable
    // String, so it survives rotation and process recreation.
    var currentChapterId by rememberSaveable(goal.name) { mutableStateOf<String?>(null) }
    // This is null while loading, on the overview, or when the saved id is absent from a reloaded
    // list. Each case falls back to the chapter overview.
    val currentChapter = list?.firstOrNull { chapter -> chapter.id == currentChapterId }
    // Back leaves the opened chapter first, then the whole screen.
    val smartBack: () -> Unit = {
        if (currentChapterId != null) currentChapterId = null else onBack()
    }

    // The system back gesture and the on-screen button share smartBack, so both close a chapter
    // before leaving the screen.
    BackHandler(onBack = smartBack)
    Box(
        modifier.fillMaxSize().background(appBackground).statusBarsPadding(),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            Modifier.fillMaxSize().widthIn(max = 680.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TextButton(
                onClick = smartBack,
                modifier = Modifier.padding(horizontal = 12.dp),
            ) { ProChineseText("←  返回") }
            // A null list means chapters are not available yet. The failed flag separates a load
            // error with retry from a load still in progress.
            if (list == null) {
                Column(
                    Modifier.padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    if (failed) {
                        ProChineseText("章节暂时无法读取，学习记录已保留。")
                        Button(onRetry) { ProChineseText("重新读取") }
                    } else {
                        CircularProgressIndicator()
                        ProChineseText("正在整理当前驾照章节…")
                    }
                }
            } else {
                // Keying on the chapter id builds a fresh LazyColumn whenever a chapter is opened
                // or closed. A new chapter therefore starts at the top instead of inheriting the
                // overview's scroll offset.
                key(currentChapterId) {
                    LazyColumn(
                        contentPadding = PaddingValues(20.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        // The header receives null on the overview and the opened chapter
                        // otherwise.
                        item {
                            ChapterHeader(
                                chapter = currentChapter,
                                track = goal,
                            )
                        }
                        if (currentChapter == null) {
                            item { TextbookHero() }
                            // Chapter ids must be unique within the list, because LazyColumn
                            // rejects duplicate item keys.
                            items(
                                list,
                                key = { it.id },
                            ) { chapter ->
                                TextbookCard(onClick = { currentChapterId = chapter.id }) {
                                    ProChineseText(chapter.title, fontSize = 19.sp, fontWeight = FontWeight.Bold, color = ProColors.Brand)
                                    ProChineseText(chapter.summary, fontSize = 13.5.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    ProChineseText("${chapter.units.size} 节 · 点击展开", fontSize = 12.5.sp, color = ProColors.Secondary)
                                }
                            }
                        } else {
                            item {
                                ProChineseText(
                                    "共 ${currentChapter.units.size} 节知识点，请选择一节开始学习",
                                    textSize = 13.5.sp,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            val units = currentChapter.units
                            // Unit ids must likewise be unique within a chapter.
                            itemsIndexed(
                                units,
                                key = { _, unit -> unit.id },
                            ) { _, unit ->
                                val lessonIds = remember(unit.practice) { unit.practice.mapTo(mutableSetOf(), ProQuestion::id) }
                                TextbookCard(
                                    onClick = {
                                        unit.practice.firstOrNull()?.let {
                                            onOpenLesson(
                                                ProLesson(
                                                    source = LessonSource.TEXTBOOK,
                                                    questions = unit.practice,
                                                    sourceId = "unit:${unit.id}",
                                                    masteryQuestions = lessonIds,
                                                )
                                            )
                                        }
                                    },
                                ) {
                                    ProChineseText(
                                        unit.title,
                                        textSize = 19.sp,
                                        weight = FontWeight.Bold,
                                        color = ProColors.Primary,
                                    )
                                    ProChineseText(
                                        unit.summary,
                                        textSize = 13.5.sp,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                        ProChineseText(
                                            "阅读讲解 →",
                                            textSize = 13.sp,
                                            weight = FontWeight.Bold,
                                            color = ProColors.Brand,
                                        )
                                        // Both counts are over distinct ids, and one question may
                                        // be in both sets. With ids {a, b, c}, completed {a, b}
                                        // and weak {b}, the row shows "已学2题" and "需复习1题".
                                        val completedCount = lessonIds.count(completed::contains)
                                        val weakCount = lessonIds.count(weak::contains)
                                        // A zero count hides its label rather than showing "0题".
                                        if (completedCount > 0) {
                                            ProChineseText("已学${completedCount}题", fontSize = 12.sp, color = ProColors.Secondary)
                                        }
                                        if (weakCount > 0) {
                                            ProChineseText("需复习${weakCount}题", fontSize = 12.sp, color = ProColors.Error)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The whole card surface is the tap target, and content is stacked vertically with 8 dp spacing.
 */
@Composable
internal fun TextbookCard(
    onClick: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(22.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder),
    ) {
        Column(
            Modifier.fillMaxWidth().padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    }
}

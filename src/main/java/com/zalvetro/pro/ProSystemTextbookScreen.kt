/*
 * Renders a two-level textbook browser: while the chapter list is null it shows either a spinner
 * or, when failed, a message with a retry button; once loaded it shows all chapters or the units
 * of the one chapter whose id is kept in saved state. That id is the only state the screen owns;
 * the back gesture and the top button both clear it before falling through to onBack. A tapped
 * unit hands its lesson to onOpenLesson, and TextbookCard gives the shared clickable card frame.
 */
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
    // Only the chapter id is stored, so it can be saved across recreation; keying on goal.name
    // drops the selection whenever the track changes, returning to the chapter list.
    val chapterState = rememberSaveable(goal.name) { mutableStateOf<String?>(null) }
    val currentChapterId = chapterState.value
    // Null when nothing is selected, when the list is still null, or when the saved id matches no
    // chapter in a reloaded list; in each case the chapter list is shown and back leaves the
    // screen.
    val currentChapter = list?.firstOrNull { chapter -> chapter.id == currentChapterId }
    // Back leaves the opened chapter first, then the whole screen.
    val smartBack: () -> Unit = {
        if (currentChapter != null) chapterState.value = null else onBack()
    }

    // Registered with no enabled condition, so the system back gesture always runs smartBack, the
    // same path as the on-screen button.
    BackHandler(onBack = smartBack)
    Box(
        modifier.fillMaxSize().background(appBackground).statusBarsPadding(),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            Modifier.widthIn(max = 680.dp).fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TextButton(
                onClick = smartBack,
                modifier = Modifier.padding(horizontal = 12.dp),
            ) { ProChineseText("←  返回") }
            // A null list means no data yet; failed picks between the retry prompt and the
            // spinner.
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
                // Keying on the selected id rebuilds the LazyColumn, so each switch between list
                // and chapter starts at the top instead of keeping the other view's scroll
                // position.
                key(currentChapterId) {
                    LazyColumn(
                        contentPadding = PaddingValues(20.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        item {
                            ChapterHeader(
                                chapter = currentChapter,
                                track = goal,
                            )
                        }
                        if (currentChapter == null) {
                            item { TextbookHero() }
                            // Chapter ids are the item keys, so they must be unique within list or
                            // LazyColumn rejects the duplicate key; each row is handed
                            // chapterState, the holder smartBack also clears.
                            items(list.size, key = { list[it].id }) { index ->
                                with(ProSystemTextbookBrowserChapterItem(list, chapterState)) { invoke(index) }
                            }
                        } else {
                            item(content = ComposableSingletonsProSystemTextbookScreen.`lambda-3`)
                            val units = currentChapter.units
                            // Units are keyed by id the same way; a tapped unit is mapped to its
                            // lesson before onOpenLesson, and completed and weak are passed
                            // through unchanged.
                            items(units.size, key = { units[it].id }) { index ->
                                with(ProSystemTextbookBrowserUnitItem(units, { unit -> onOpenLesson(unit.lesson) }, completed, weak)) { invoke(index) }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Wraps caller content in a clickable rounded surface with the card colours and a 1dp border,
 * stacking children top-down with 8dp gaps.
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

/*
 * Composable rows for two lazy lists, the pass-bible list with its handout and the pre-exam quick
 * look, each declared as a LazyItemScope extension so a list's item block can call it directly.
 * Most rows forward their arguments to a ProPassBible* or ProPreExamQuickLook* piece. Several of
 * those pieces return a lambda, which is then invoked with the current item scope, this, as its
 * argument. ProBibleLesson is the data the handout rows read, and the two back icons serve back
 * buttons.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One pass-bible handout, built from a lesson by ProExamStudyContent.bible. */
data class ProBibleLesson(
    val id: String,
    val title: String,
    val category: String,
    val summary: String,
    val content: String,
    val keywords: List<String>,
    /** The lesson's self-check questions, one paragraph each. */
    val checkpoints: String,
    val relatedTopics: List<String>,
    val memoryTip: String = "",
)

// The pass bible's list and handout rows, drawn by the ProPassBible* pieces.

@Composable
internal fun LazyItemScope.ListIntro() = Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
    ProChineseText("考前宝典", color = profileText, fontSize = 31.sp, fontWeight = FontWeight.Black)
    ProChineseText("按章节整理的规则、关键词和记忆方法，考前集中复习。", color = profileSecondary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * The caller owns the query state and the search piece receives that same MutableState, so typed
 * text lands in the caller's value and whatever reads it recomposes.
 */
@Composable
internal fun LazyItemScope.SearchField(query: MutableState<String>) = ProPassBibleSearch(query)

/** Shown when the search and category leave no handout. */
@Composable
internal fun LazyItemScope.EmptyFilterNotice(lessons: List<ProBibleLesson>) = ProPassBibleLessonItem(lessons)(this)

@Composable
internal fun LazyItemScope.ListFooter() = Spacer(Modifier.height(24.dp))

/**
 * The Column stacks whatever the header piece emits vertically.
 */
@Composable
internal fun LazyItemScope.LessonHeader(lesson: ProBibleLesson) = Column { ProPassBibleHeader(lesson) }

@Composable
internal fun LazyItemScope.MembershipPrompt(onOpenMembership: () -> Unit) = ProPassBibleMembership(onOpenMembership)

/** The handout text, then the lesson's self-check questions when it has any. */
@Composable
internal fun LazyItemScope.LessonBody(lesson: ProBibleLesson) = Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
    ProPassBibleMeaning(lesson)
    // isNotBlank treats a whitespace-only checkpoints string as empty, so a lesson whose
    // checkpoints are "" or "  " shows no 考前自测 heading at all.
    if (lesson.checkpoints.isNotBlank()) BibleSection("考前自测", lesson.checkpoints)
}

@Composable
internal fun LazyItemScope.MemoryTip(lesson: ProBibleLesson) = ProPassBibleMemory(lesson)

@Composable
internal fun LazyItemScope.KeywordList(lesson: ProBibleLesson) = ProPassBibleKeywords(lesson)

@Composable
internal fun LazyItemScope.RelatedTopicList(lesson: ProBibleLesson) = ProPassBibleRelated(lesson)

/**
 * The 24 dp bottom padding gives the handout the same trailing space that ListFooter's 24 dp
 * spacer gives the list.
 */
@Composable
internal fun LazyItemScope.LessonFooter() = ProChineseText(
    "看完讲义后，用对应的官方原题再检查一遍。",
    modifier = Modifier.padding(bottom = 24.dp),
    color = profileSecondary,
    fontSize = 12.sp,
    fontWeight = FontWeight.SemiBold,
)

// The quick look's rows: each opens the route its piece names.

@Composable
internal fun LazyItemScope.QuickLookIntro() = Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
    ProChineseText("考前速看", color = profileText, fontSize = 31.sp, fontWeight = FontWeight.Black)
    ProChineseText("进场前只记最容易忘、最容易错的判断法。", color = profileSecondary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * Each quick-look row builds its piece with (goal, onOpen) and invokes the returned lambda with
 * this item scope; onOpen receives the route string the piece chooses.
 */
@Composable
internal fun LazyItemScope.QuickLookTopics(goal: ProTrack, onOpen: (String) -> Unit) = ProPreExamQuickLookBook(goal, onOpen)(this)

/**
 * Unlike the topics and rules rows, this wrapper takes onOpen before goal and swaps them for the
 * piece, so positional callers must follow the wrapper's order.
 */
@Composable
internal fun LazyItemScope.QuickLookFormulas(onOpen: (String) -> Unit, goal: ProTrack) = ProPreExamQuickLookTimer(goal, onOpen)(this)

@Composable
internal fun LazyItemScope.QuickLookRules(goal: ProTrack, onOpen: (String) -> Unit) = ProPreExamQuickLookTranslate(goal, onOpen)(this)

/**
 * Same parameter order as QuickLookFormulas: onOpen first, goal second.
 */
@Composable
internal fun LazyItemScope.QuickLookQuestions(onOpen: (String) -> Unit, goal: ProTrack) = ProPreExamQuickLookCheck(goal, onOpen)(this)

@Composable
internal fun LazyItemScope.QuickLookFooter() = Surface(shape = RoundedCornerShape(22.dp), color = SoftBlue) {
    ProChineseText(
        "考试前不要再开大量新题。先看关键词和自己的错题，再做一次完整模拟考。",
        modifier = Modifier.padding(16.dp),
        color = profileText,
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
        lineHeight = 21.sp,
    )
}

/**
 * Uses the same arrow, label and tint as ProCircleBackIcon but without its sizing box.
 */
@Composable
internal fun BackIcon() = ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowBack, "返回", tint = profileText)

/** The back arrow of a round back button, centred in a size × size dp box. */
@Composable
internal fun ProCircleBackIcon(size: Int) = Box(Modifier.size(size.dp), contentAlignment = Alignment.Center) {
    // The arrow is 55% of the box, so size 40 gives a 22 dp arrow centred in a 40 dp box; the
    // product is a Float, so fractional sizes are kept as dp.
    ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowBack, "返回", Modifier.size((size * 0.55f).dp), profileText)
}

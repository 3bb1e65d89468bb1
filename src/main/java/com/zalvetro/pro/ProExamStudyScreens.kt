/*
 * Renders two Compose study screens for a chosen ProTrack, plus the card pieces they share. The
 * first is a searchable, category-filtered lesson list that opens into a lesson detail view; the
 * second is a fixed quick-review page built from grouped sections. The list screen keeps its
 * query, category and selected lesson id in saveable state keyed by the goal, so changing the goal
 * resets all three. Back presses first close an open lesson and only then call onBack. Lesson body
 * sections appear only when expanded is true; otherwise a membership prompt takes their place.
 */
package com.zalvetro.pro

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ProPassBibleScreen(
    learning: ProLearningBundle,
    goal: ProTrack,
    expanded: Boolean,
    onOpenMembership: () -> Unit,
    onBack: () -> Unit
) {
    // Rebuilt only when learning or goal changes, so filtering and selection use the same list
    // across recompositions.
    val lessons = remember(learning, goal) { ProExamStudyContent.bible(learning.lessons, goal) }
    // The MutableState holders themselves are kept, not just their values, because SearchField,
    // the category row and each lesson card receive them and write to them directly.
    val queryState = rememberSaveable(goal) { mutableStateOf("") }
    val categoryState = rememberSaveable(goal) { mutableStateOf("全部") }
    val selectedIdState = rememberSaveable(goal) { mutableStateOf<String?>(null) }
    val query by queryState
    val category by categoryState
    var selectedId by selectedIdState
    // Selection is resolved by id, so a saved id that matches no lesson yields null and the list
    // is shown instead of a detail view.
    val selected = lessons.firstOrNull { it.id == selectedId }

    // Order matters here: an open lesson absorbs the back press, and the screen is left only from
    // the list.
    BackHandler {
        if (selected != null) selectedId = null else onBack()
    }

    if (selected != null) {
        Column(Modifier.fillMaxSize().background(appBackground).statusBarsPadding()) {
            // This top-bar back arrow returns to the list rather than calling the screen's onBack.
            StudyHubTopBar(selected.title, onBack = { selectedId = null })
            LazyColumn(
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                item { LessonHeader(selected) }
                // When not expanded, the detail view holds only the header, this prompt and the
                // footer.
                if (!expanded) item { MembershipPrompt(onOpenMembership) }
                else {
                    item { LessonBody(selected) }
                    // Each optional section is skipped when its content is blank or empty, so no
                    // empty cards appear.
                    if (selected.memoryTip.isNotBlank()) item { MemoryTip(selected) }
                    if (selected.keywords.isNotEmpty()) item { KeywordList(selected) }
                    if (selected.relatedTopics.isNotEmpty()) item { RelatedTopicList(selected) }
                }
                item { LessonFooter() }
            }
        }
    } else {
        // The default label is placed first, then the distinct categories in sorted order; for
        // categories B, A, B the chips are 全部, A, B.
        val categories = remember(lessons) { listOf("全部") + lessons.map { it.category }.distinct().sorted() }
        // Not remembered, so the list is filtered again on every recomposition using the current
        // category and query, with searchText passed as the text function.
        val lessonsToShow = ProExamStudyContent.filtered(lessons, category, query, ProChineseDisplay::searchText)
        Column(Modifier.fillMaxSize().background(appBackground).statusBarsPadding()) {
            StudyHubTopBar("考前宝典 · ${goal.label}", onBack = onBack)
            LazyColumn(
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(13.dp)
            ) {
                item { ListIntro() }
                item { SearchField(queryState) }
                item { ProPassBibleCategoryRow(categories, categoryState) }
                // Items are keyed by lesson id, so ids must be unique, because LazyColumn rejects
                // duplicate keys. The card factory returns a lambda that is then invoked with the
                // item scope and index.
                items(lessonsToShow.size, key = { lessonsToShow[it].id }) { index ->
                    ProPassBibleLessonCard(lessonsToShow, expanded, selectedIdState, onOpenMembership)(this, index)
                }
                // Shown only when the filter matches nothing; it receives the unfiltered lessons.
                if (lessonsToShow.isEmpty()) item { EmptyFilterNotice(lessons) }
                item { ListFooter() }
            }
        }
    }
}

@Composable
fun ProPreExamQuickLookScreen(
    goal: ProTrack,
    onBack: () -> Unit,
    onOpen: (String) -> Unit
) {
    // This screen has no inner state, so back always leaves it.
    BackHandler(onBack = onBack)
    Column(Modifier.fillMaxSize().background(appBackground).statusBarsPadding()) {
        StudyHubTopBar("考前速看 · ${goal.label}", onBack = onBack)
        LazyColumn(
            contentPadding = PaddingValues(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Sections appear in this fixed order, and each one that takes onOpen passes a string
            // to it to navigate.
            item { QuickLookIntro() }
            item { QuickLookTopics(goal, onOpen) }
            item { QuickLookFormulas(onOpen, goal) }
            item { QuickLookRules(goal, onOpen) }
            item { QuickLookQuestions(onOpen, goal) }
            item { QuickLookFooter() }
        }
    }
}

/**
 * A tappable card tinted by one colour: the border uses it at 20% alpha, the icon circle at 10%,
 * and both icons use it at full strength.
 */
@Composable
internal fun QuickLookAction(icon: ImageVector, title: String, subtitle: String, tint: Color, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(24.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, tint.copy(alpha = 0.2f))
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // A 46dp circle with 10dp padding leaves 26dp for the glyph.
            ProChineseIcon(icon, contentDescription = null, modifier = Modifier.size(46.dp).background(tint.copy(alpha = 0.1f), CircleShape).padding(10.dp), tint = tint)
            Column(Modifier.padding(horizontal = 12.dp).weight(1f)) {
                ProChineseText(title, color = profileText, fontSize = 18.sp, fontWeight = FontWeight.Black)
                ProChineseText(subtitle, color = profileSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
            ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowForward, contentDescription = null, tint = tint)
        }
    }
}

/**
 * A titled text card; the colour defaults to the standard card background, while the border always
 * uses cardBorder at 70% alpha.
 */
@Composable
internal fun BibleSection(title: String, body: String, color: Color = cardBackground) {
    Surface(
        shape = RoundedCornerShape(22.dp),
        color = color,
        border = BorderStroke(1.dp, cardBorder.copy(alpha = 0.7f))
    ) {
        Column(Modifier.fillMaxWidth().padding(17.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            ProChineseText(title, color = profileText, fontSize = 17.sp, fontWeight = FontWeight.Black)
            ProChineseText(body, color = profileSecondary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 22.sp)
        }
    }
}

@Composable
private fun StudyHubTopBar(title: String, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth().heightIn(min = 66.dp).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { BackIcon() }
        ProChineseText(title, modifier = Modifier.weight(1f), color = profileText, fontSize = 18.sp, fontWeight = FontWeight.Black)
        // Matches the 48dp IconButton on the left so the weighted title sits centred between
        // equal-width edges.
        Spacer(Modifier.size(48.dp))
    }
}

/*
 * Lays out a scrolling screen of frequently missed questions: a header with a back button, a short
 * intro, a highlight item, a board of global wrong-answer stats, a category count header and one
 * card per trap-word category. The public composable receives the local question list and the
 * global stats from its caller. It joins stats to local questions by id, picks out trap questions
 * and groups questions into the fixed categories below. Loading, error and refresh are handed
 * straight through to the board, opening questions is delegated to onOpenQuestions, and the scroll
 * position lives in the caller-owned listState.
 */
package com.zalvetro.pro

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Fixed category table, each entry holding a title, a subtitle and the words a question is checked
 * against; titles double as LazyColumn item keys, so they must stay unique, and some entries list
 * an accented and an unaccented spelling as separate words.
 */
private val proTrapCategories = listOf(
    ProTrapCategory(
        "non \u5426\u5b9a\u53e5\u9677\u9631",
        "\u5bb9\u6613\u8bfb\u6f0f non \u5bfc\u81f4\u771f\u5047\u770b\u53cd",
        listOf("non")
    ),
    ProTrapCategory(
        "deve / pu\u00f2 \u4e49\u52a1\u4e0e\u8bb8\u53ef",
        "deve \u5fc5\u987b vs pu\u00f2 \u53ef\u4ee5",
        listOf("deve", "pu\u00f2", "puo")
    ),
    ProTrapCategory(
        "vietato / consentito",
        "\u7981\u6b62\u4e0e\u5141\u8bb8\u9ad8\u9891\u5bf9\u7acb\u8003\u8bcd",
        listOf("vietato", "consentito")
    ),
    ProTrapCategory(
        "sempre / mai \u7edd\u5bf9\u8bcd",
        "sempre \u603b\u662f vs mai \u4ece\u4e0d",
        listOf("sempre", "mai")
    ),
    ProTrapCategory(
        "\u4f18\u5148\u6743\u4e0e\u8def\u53e3",
        "precedenza \u8ba9\u884c\u4e0e\u5148\u884c\u6743",
        listOf("precedenza", "incrocio")
    ),
    ProTrapCategory(
        "\u73af\u5c9b\u901a\u884c\u89c4\u5219",
        "rotatoria \u73af\u5c9b\u5165\u53e3\u4e0e\u8f66\u9053",
        listOf("rotatoria")
    ),
    ProTrapCategory(
        "\u4ea4\u901a\u6807\u5fd7\u8bfb\u56fe",
        "\u5f62\u72b6\u3001\u989c\u8272\u4e0e\u9644\u52a0\u94ed\u724c\u542b\u4e49",
        listOf("segnale", "pannello")
    ),
    ProTrapCategory(
        "\u505c\u8f66 / \u7981\u505c\u533a\u5206",
        "sosta \u505c\u8f66 vs fermata \u4e34\u65f6\u505c\u9760",
        listOf("sosta", "fermata")
    ),
    ProTrapCategory(
        "\u8d85\u8f66\u89c4\u5219\u4e0e\u7981\u5fcc",
        "sorpasso \u5b89\u5168\u8ddd\u79bb\u4e0e\u8d85\u8f66\u6761\u4ef6",
        listOf("sorpasso", "sorpassare")
    ),
    ProTrapCategory(
        "destra / sinistra \u65b9\u5411",
        "\u5de6\u53f3\u65b9\u5411\u5224\u65ad\u4e0e\u8f66\u8f86\u6392\u961f",
        listOf("destra", "sinistra")
    )
)

@Composable
fun ProHighFrequencyMistakesScreen(
    questions: List<ProMistakeQuestion>,
    globalStats: List<ProGlobalWrongStat>,
    loading: Boolean,
    error: String?,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit,
    listState: LazyListState,
    modifier: Modifier = Modifier
) {
    // Sends the system back gesture to the same onBack callback the header button uses.
    BackHandler(onBack = onBack)

    // Keyed on questions so the lookup is rebuilt only when the list changes; if two questions
    // share an id, associateBy keeps the last one.
    val byId = remember(questions) { questions.associateBy { it.id } }
    // Global stats whose question is present locally, paired with that question
    val globalQuestionPairs = globalStats.mapNotNull { stat ->
        byId[stat.questionId]?.let { question -> stat to question }
    }
    // Same order as globalQuestionPairs, so row i of the board and fallbackQuestions[i] refer to
    // the same question.
    val globalQuestions = globalQuestionPairs.map { it.second }
    // Remembered against questions, so the filter reruns only when the question list itself
    // changes.
    val trapQuestions = remember(questions) { questions.filter { ProMistakeIntelligence.hasTrap(it) } }
    // A question can appear in several categories: if containsWord matches it for both "non" and
    // "mai", it lands in the first and the fourth entry. Categories keep the table's order.
    val categorySummaries = remember(questions) {
        proTrapCategories.mapNotNull { category ->
            val matched = questions.filter { question ->
                category.words.any { word -> ProMistakeIntelligence.containsWord(question, word) }
            }
            // Categories that match nothing are dropped, so neither the count header nor the card
            // list ever shows an empty category.
            if (matched.isEmpty()) null else category to matched
        }
    }

    // Only start, end and bottom padding are set; the top inset comes from statusBarsPadding
    // instead.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(appBackground)
            .statusBarsPadding(),
        state = listState,
        contentPadding = PaddingValues(start = 18.dp, end = 18.dp, bottom = 38.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Item order here is the on-screen order: header, intro, highlight, global board, category
        // count and then the category cards.
        item { MistakesHeader(onBack = onBack) }
        item { MistakesIntro() }
        item {
            HighFrequencyMistakesItem(
                hardest = globalQuestions,
                onOpenQuestions = onOpenQuestions,
                traps = trapQuestions
            )
        }
        item {
            GlobalStatsSection(
                items = globalQuestionPairs,
                loading = loading,
                error = error,
                onRefresh = onRefresh,
                onOpenQuestions = onOpenQuestions,
                fallbackQuestions = globalQuestions
            )
        }
        // CategoryCountHeaderItem is built from the summaries, and its result is invoked with this
        // item's scope as the argument.
        item { CategoryCountHeaderItem(categorySummaries)(this) }
        // Keys by category title so each card keeps its identity when categories appear or
        // disappear; LazyColumn rejects duplicate keys.
        items(categorySummaries, key = { it.first.title }) { item ->
            TrapCategoryCard(
                category = item.first,
                questions = item.second,
                onOpenQuestions = onOpenQuestions
            )
        }
    }
}

@Composable
private fun MistakesHeader(onBack: () -> Unit) {
    // Fixed 66dp row with the back button and the title vertically centred.
    Row(Modifier.fillMaxWidth().height(66.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack, content = HighFrequencyMistakesBackIcon)
        ProChineseText("错题雷达", color = profileText, fontSize = 20.sp, fontWeight = FontWeight.Black)
    }
}

@Composable
private fun MistakesIntro() = Column {
    ProChineseText("全站最常答错的题，和最容易踩坑的题型。", color = profileText, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    ProChineseText("题型分类来自本机题库里的陷阱词。", color = profileSecondary, fontSize = 12.sp)
}

/** The global board (ProHighFrequencyMistakesContent) in its card; fallbackQuestions line up with the rows. */
@Composable
private fun GlobalStatsSection(
    items: List<Pair<ProGlobalWrongStat, ProMistakeQuestion>>,
    loading: Boolean,
    error: String?,
    onRefresh: () -> Unit,
    onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit,
    fallbackQuestions: List<ProMistakeQuestion>,
) = Surface(shape = RoundedCornerShape(22.dp), color = cardBackground, border = BorderStroke(1.dp, primaryBlue.copy(alpha = 0.2f))) {
    // Passes every argument through unchanged and invokes the returned content inside the bordered
    // card.
    ProHighFrequencyMistakesContent(items, loading, error, onRefresh, onOpenQuestions, fallbackQuestions)()
}

/**
 * The whole card is clickable; its click action and its inner content are both built from the same
 * category and question list, so both describe the same matched questions.
 */
@Composable
private fun TrapCategoryCard(category: ProTrapCategory, questions: List<ProMistakeQuestion>, onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit) =
    Surface(
        onClick = CategoryOpenAction(onOpenQuestions, category, questions),
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder),
    ) { CategoryRowContent(questions, category)() }

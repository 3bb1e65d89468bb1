/*
 * Draws a bordered card of ranked questions, each paired with a ProGlobalWrongStat, with a refresh
 * chip in its header. invoke draws the outer Surface and hands every input unchanged to
 * globalRows. globalRows shows exactly one body: a loading notice, an error box, up to five local
 * hardest questions when there are no global rows, or one clickable row per global entry. Every
 * row click calls onOpenQuestions with a list holding only that question, titled by its rank or by
 * the local label.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Pair

/**
 * This holds the card's inputs as fixed constructor values, and only invoke reads them.
 */
internal class GlobalRowsCardItem(
    private val globalRows: List<Pair<ProGlobalWrongStat, ProMistakeQuestion>>,
    private val loading: Boolean,
    private val error: String,
    private val onRefresh: () -> Unit,
    private val onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit,
    private val hardest: List<ProMistakeQuestion>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Surface(shape = RoundedCornerShape(24.dp), color = cardBackground, border = BorderStroke(1.dp, primaryBlue.copy(alpha = 0.25f))) {
            globalRows(globalRows, loading, error, onRefresh, onOpenQuestions, hardest)
        }
    }
}

/**
 * This builds the header row first and then the single body chosen by the when below, inside 14dp
 * padding.
 */
@Composable
private fun globalRows(
    globalRows: List<Pair<ProGlobalWrongStat, ProMistakeQuestion>>,
    loading: Boolean,
    error: String,
    onRefresh: () -> Unit,
    onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit,
    hardest: List<ProMistakeQuestion>
) {
    Column(Modifier.padding(14.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the two title lines all width left after the 40dp chip, which keeps
            // the chip at the right edge.
            Column(Modifier.weight(1f)) {
                ProChineseText("全球错题风向", color = profileText, fontSize = 17.sp, fontWeight = FontWeight.Black)
                ProChineseText("Top 100 热度排行，长按题目看 ABCD 答案和解析", color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
            // The chip gets loading, so it shows a spinner and stops taking clicks while a sync is
            // running.
            ProProfileChip(Icons.Rounded.Refresh, onRefresh, loading)
        }
        Spacer(Modifier.height(12.dp))
        // Branches are checked in order, so loading hides an error, and an error hides rows even
        // when rows exist. Example: with loading false, a blank error, empty globalRows and 8
        // hardest questions, five local rows show, ranked 1 to 5.
        when {
            // The notice takes a fixed 120dp height with its text centred vertically in that
            // space.
            loading -> ProChineseText("正在同步全球错题排行...", color = profileSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.height(120.dp).wrapContentHeight(Alignment.CenterVertically))
            // Because the check is isNotBlank, an error made only of spaces counts as no error and
            // falls through to the rows.
            error.isNotBlank() -> Box(Modifier.fillMaxWidth().background(Color(0xFFFFE9EE), RoundedCornerShape(18.dp)).padding(14.dp)) {
                ProChineseText(error, color = Color(0xFFD0244E), fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            // Without global data, fall back to the locally hardest questions
            globalRows.isEmpty() -> Column(verticalArrangement = Arrangement.spacedBy(10.dp)) { hardest.take(5).forEachIndexed { i, q -> localGlobalRow(i + 1, q, "本地高频", onOpenQuestions) } }
            else -> Column(verticalArrangement = Arrangement.spacedBy(10.dp)) { globalRows.forEachIndexed { i, (stat, q) -> globalRow(i + 1, stat, q, onOpenQuestions) } }
        }
    }
}

/** A round icon button; while loading it turns to a spinner and takes no clicks. */
@Composable
private fun ProProfileChip(icon: ImageVector, onClick: () -> Unit, loading: Boolean) =
    Surface(onClick = onClick, enabled = !loading, modifier = Modifier.size(40.dp), shape = CircleShape, color = softBlue) {
        // The 18dp spinner and the 20dp icon both sit centred in the 40dp circle set by the
        // Surface.
        Box(contentAlignment = Alignment.Center) {
            if (loading) CircularProgressIndicator(Modifier.size(18.dp), color = primaryBlue, strokeWidth = 2.dp)
            else ProChineseIcon(icon, "刷新", Modifier.size(20.dp), primaryBlue)
        }
    }

/** One row of the global board: opens its own question. */
@Composable
private fun globalRow(rank: Int, stat: ProGlobalWrongStat, question: ProMistakeQuestion, onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit) =
    Surface(onClick = { onOpenQuestions("Top $rank 易错题", listOf(question)) }, shape = RoundedCornerShape(16.dp), color = appBackground, border = BorderStroke(1.dp, cardBorder)) {
        // ProHighFrequencyMistakesItem gets rank - 1, a zero-based position, so the first row
        // passes 0.
        ProHighFrequencyMistakesItem(rank - 1, question, stat)
    }

/** A local question standing in for the global board, marked with its label. */
@Composable
private fun localGlobalRow(rank: Int, question: ProMistakeQuestion, label: String, onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit) =
    Surface(onClick = { onOpenQuestions(label, listOf(question)) }, shape = RoundedCornerShape(16.dp), color = appBackground, border = BorderStroke(1.dp, cardBorder)) {
        // Unlike globalRow, this uses the label as the opened list's title, so every local row
        // opens under the same title.
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The rank is white text padded 8dp on a primaryBlue circle, and here it only runs
            // from 1 to 5 because of take(5).
            ProChineseText("$rank", color = Color.White, fontWeight = FontWeight.Black, modifier = Modifier.background(primaryBlue, CircleShape).padding(8.dp))
            Column(Modifier.padding(start = 10.dp).weight(1f)) {
                // The question text is cut to two lines, and the label sits under it in smaller
                // type.
                ProChineseText(question.italianText, color = profileText, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 2)
                ProChineseText(label, color = profileSecondary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }

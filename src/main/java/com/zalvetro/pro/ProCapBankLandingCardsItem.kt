/*
 * Builds the question-bank landing grid of eight practice-mode cards, two per row. The unseen,
 * wrong and favorites cards show counts taken from the catalog and progress arguments. Tapping any
 * card calls start with that card's mode name. The grid height comes from the card count and its
 * own scrolling is off.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.DateRange
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ProCapBankLandingCards(
    catalog: ProCapCatalog,
    progress: ProCapProgress,
    start: (String) -> Unit
) {
    // The unseen subtitle is total questions minus seen entries, so 500 questions with 120 seen
    // shows 380. Eight cards give (8+1)/2 = 4 rows, so the grid below is 624dp tall; the +1 rounds
    // an odd card count up to a full row.
    val cards = listOf(
        PracticeCard(PracticeMode.DAILY, "今日学习计划", Icons.Rounded.DateRange, "每天练题，稳定积累"),
        PracticeCard(PracticeMode.SEQUENTIAL, "顺序练习", Icons.AutoMirrored.Rounded.ArrowForward, "按官方题号顺序"),
        PracticeCard(PracticeMode.RANDOM, "随机练习", Icons.Rounded.Refresh, "打散顺序练习"),
        PracticeCard(PracticeMode.UNSEEN, "未做题", Icons.Rounded.Info, "还剩 ${catalog.questions.size - progress.seen.size} 道"),
        PracticeCard(PracticeMode.WRONG, "错题练习", Icons.Rounded.Close, "${progress.wrong.size} 道"),
        PracticeCard(PracticeMode.FAVORITES, "收藏题", Icons.Rounded.FavoriteBorder, "${progress.favorites.size} 道"),
        PracticeCard(PracticeMode.WEAK, "薄弱题", Icons.Rounded.Warning, "错题与不确定的题"),
        PracticeCard(PracticeMode.NUMBERS, "数字题", Icons.Rounded.Info, "数字与适用条件")
    )
    // Two columns, each row 156dp tall; the grid itself does not scroll.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.height(((cards.size + 1) / 2 * 156).dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        userScrollEnabled = false
    ) {
        // Each callback passes mode.name, such as "DAILY", so the caller gets the enum constant's
        // name as a string rather than the enum itself.
        items(cards) { card ->
            CapFeatureCard(card) { start(card.mode.name) }
        }
    }
}

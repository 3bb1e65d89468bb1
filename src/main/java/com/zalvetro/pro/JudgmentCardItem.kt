/*
 * Shows a gray, centered empty-state message inside an outlined card for a judgment-question list.
 * The message depends on the stat's band and the current answer filter. When the filter asks for
 * the answer kind that the band rules out, the card says the phrase only has the other kind. Every
 * other combination gets a generic no-matching-questions message.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Reads answerFilter.intValue during composition, so a filter change recomposes the card and picks
 * the message again; the card never writes the state.
 */
@Composable
internal fun LazyItemScope.JudgmentCardItem(
    stat: JudgmentStat,
    answerFilter: MutableIntState,
) {
    OutlinedCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 16.dp),
        shape = RoundedCornerShape(16.dp),
    ) {
        // Example: band 1 with filter 1 takes the second branch below. Band 1 with filter 2
        // matches neither contradiction and falls through to the generic text.
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // band 0: phrase is always VERO, band 1: always FALSO; filter 1 shows VERO, 2 shows FALSO
            val msg =
                if (stat.band == 0 && answerFilter.intValue == 2) {
                    "当前词组在已收录题库中全部为 VERO，暂无 FALSO 题目。"
                } else if (stat.band == 1 && answerFilter.intValue == 1) {
                    "当前词组在已收录题库中全部为 FALSO，暂无 VERO 题目。"
                } else {
                    "当前分类下暂无符合条件的题目。"
                }
            ProChineseText(
                text = msg,
                color = Color.Gray,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

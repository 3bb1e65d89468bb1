/*
 * Renders one term's statistics card body as a padded column: a header row with the term and its
 * group count, an optional meaning line, a verdict line picked by band, a count summary and a
 * link-style prompt.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Card body for one judgment term; band 0 = always VERO, 1 = always FALSO, otherwise mixed.
@Composable
internal fun ColumnScope.JudgmentStatCardContent(stat: JudgmentStat) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                ProChineseText(stat.term, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                ProChineseText("涉及 ${stat.groupCount} 题组", style = MaterialTheme.typography.labelSmall, color = Color.Gray)
            }
            // A blank meaning adds no row, so the column's 8dp spacing leaves no empty gap.
            if (stat.meaning.isNotBlank()) {
                ProChineseText(stat.meaning, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Any band other than 0 or 1 falls to the mixed wording.
            ProChineseText(
                when (stat.band) { 0 -> "✓ 当前题库全部 VERO"; 1 -> "✕ 当前题库全部 FALSO"; else -> "↔ 不能凭这个词判断" },
                fontWeight = FontWeight.Bold,
                color = if (stat.band == 0) Color(0xFF16A36B) else if (stat.band == 1) Color(0xFFE5484D) else MaterialTheme.colorScheme.primary
            )
            // The total is the size of indices, taken apart from the two counts.
            ProChineseText("VERO ${stat.trueCount} 题 · FALSO ${stat.falseCount} 题 · 共 ${stat.indices.size} 题", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
            // Only band exactly 2 gets the counterexample prompt; every other band gets the
            // view-all wording.
            ProChineseText(if (stat.band == 2) "查看原题与反例 →" else "查看全部相关原题 →", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
        }
    }

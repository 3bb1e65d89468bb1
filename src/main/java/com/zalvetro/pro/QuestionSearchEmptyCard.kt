/*
 * Lazy-list card shown when a search finds no questions, with a search icon, a bold heading and a
 * gray hint about what can be searched. The query is a MutableState shared with the caller, so the
 * clear button and the caller's search both act on the same value. The clear button appears only
 * while the query is non-empty, and pressing it writes an empty string back into that shared
 * state.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// 空结果卡：没有搜索结果时显示，有搜索词时可一键清除
@Composable
internal fun LazyItemScope.QuestionSearchEmptyCard(query: MutableState<String>) {
    // Vertical padding of 12.dp separates the card from neighbouring list items, and a 1.dp
    // cardBorder outline frames it over the surface color.
    OutlinedCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.outlinedCardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, cardBorder)
    ) {
        // Children are centred horizontally, with 8.dp gaps between the icon, the texts and the
        // button.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            ProChineseIcon(Icons.Rounded.Search, null, modifier = Modifier.size(36.dp), tint = primaryBlue)
            ProChineseText("没有找到符合条件的题目", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            ProChineseText(
                "尝试搜索意语词根（如 freno）、中文关键词或官方题号",
                style = MaterialTheme.typography.bodySmall,
                color = Color.Gray
            )
            // Reading query.value here makes the button track the text: clicking it sets the value
            // to "", which fails this check on the next recomposition and removes the button.
            if (query.value.isNotEmpty()) {
                FilledTonalButton(
                    onClick = { query.value = "" },
                    content = { ProChineseText("清除搜索条件", fontWeight = FontWeight.Bold) }
                )
            }
        }
    }
}

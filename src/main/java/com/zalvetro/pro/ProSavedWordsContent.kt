/*
 * Renders a saved question as a scrolling, read-only list. It shows a header with a back button,
 * then the official number and Italian text, an optional image and optional Chinese text, and last
 * the official answer. The screen keeps no state of its own. Its only effect is writing null into
 * the shared archivedSource state, which any composable reading that state sees on recomposition.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Read-only view of an archived saved question; the back button clears [archivedSource].
 */
@Composable
internal fun ProSavedWordsContent(
    source: ProSavedWordSource,
    archivedSource: MutableState<ProSavedWordSource?>
) {
    // The 20.dp padding surrounds the whole list content, not each item.
    val paddingValues = PaddingValues(20.dp)
    // The 16.dp gaps fall between lazy items, so texts grouped inside one item get no gap from
    // this.
    val verticalArrangement = Arrangement.spacedBy(16.dp)
    LazyColumn(contentPadding = paddingValues, verticalArrangement = verticalArrangement) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = {
                    archivedSource.value = null
                }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                }
                ProChineseText("历史题目，仅供回看", fontSize = 20.sp, fontWeight = FontWeight.Black)
            }
        }
        // The number and Italian text share one item, so they scroll in and out together.
        item {
            ProChineseText("官方题号 ${source.officialNumber}")
            ProChineseText(source.italian, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }
        // Items are added only for non-null fields, so the list holds 3 to 5 items; with both
        // image and Chinese text null, only header, texts and answer remain.
        source.imagePath?.let { path ->
            item {
                // The image is drawn at full width and a fixed 210.dp height, whatever its own
                // proportions.
                ProOfficialQuestionImage(
                    path,
                    "收藏时的官方题目图片",
                    Modifier.fillMaxWidth().height(210.dp)
                )
            }
        }
        source.chinese?.let { text ->
            item {
                ProChineseText(text)
            }
        }
        item {
            // The boolean answer is shown as VERO for true and FALSO for false.
            ProChineseText("官方答案：${if (source.answer) "VERO" else "FALSO"}", fontWeight = FontWeight.Bold)
        }
    }
}

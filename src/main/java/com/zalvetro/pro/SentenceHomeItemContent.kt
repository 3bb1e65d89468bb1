package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

// One clickable category card in the sentence home list.
fun SentenceHomeItemContent(
    items: List<ProSentenceCategory>,
    onStart: (ProSentenceStudyMode, ProSentenceCategory) -> Unit,
    repository: ProSentenceRepository
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val category = items[index]
    val startAction = remember(onStart, repository, category) { SentenceHomeStartAction(onStart, repository, category) }
    Surface(
        onClick = startAction,
        shape = RoundedCornerShape(20.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder),
        content = SentenceHomeCardContent(category, repository)
    )
}

package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Ячейка сетки с вариантом-картинкой. Пока ответа нет, ячейка нажимается; после ответа
 * нажатия блокируются, а правильный вариант подсвечивается зелёным фоном и рамкой.
 * Если вариант не найден в репозитории, ничего не рисуется.
 */
@Composable
internal fun LazyGridItemScope.ImageOptionGridItem(
    items: List<String>,
    repository: ProVocabularyFlashRepository,
    feedback: ProVocabularyFlashFeedback?,
    onAnswer: (String) -> Unit,
    index: Int,
) {
    // index must lie within items, otherwise this throws.
    val itemId = items[index]
    val item = repository.itemById[itemId] ?: return
    // Any non-null feedback disables every cell.
    val isLocked = feedback != null
    // Before an answer feedback is null, so this is false and nothing is highlighted; afterwards
    // only the correct option turns green, while a wrongly picked one keeps the normal look.
    val isCorrect = feedback?.correctItemId == itemId
    val shape = RoundedCornerShape(16.dp)
    val containerColor = when {
        isCorrect -> successGreen.copy(alpha = 0.10f)
        else -> cardBackground
    }
    val borderColor = when {
        isCorrect -> successGreen
        else -> cardBorder
    }
    val borderWidth = if (isCorrect) 2.dp else 1.dp
    Surface(
        onClick = { onAnswer(itemId) },
        enabled = !isLocked,
        shape = shape,
        color = containerColor,
        border = BorderStroke(borderWidth, borderColor),
    ) {
        OptionImageContent(item)
    }
}

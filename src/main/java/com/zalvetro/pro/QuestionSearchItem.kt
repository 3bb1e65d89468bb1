/*
 * Renders one row of a lazy question list as an outlined card. The class holds the questions, a
 * shared expanded-id state and an open callback; invoke takes a row index and hands that state and
 * callback to QuestionSearchCardContent.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("FunctionName")
internal class QuestionSearchItem(
    private val items: List<ProQuestion>,
    private val expandedId: MutableState<String?>,
    private val open: (ProQuestion) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val question = items[index]
        OutlinedCard(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.outlinedCardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = BorderStroke(1.dp, cardBorder),
        ) {
            // The same MutableState instance goes to every row, so all rows read and write one
            // shared value.
            QuestionSearchCardContent(expandedId, question, open)
        }
    }
}

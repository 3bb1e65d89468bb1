/*
 * Shows a question's Chinese text across the full width on a SoftBlue background with rounded 14dp
 * corners and 14dp inner padding.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ProUsageGuideChineseItem(
    private val question: ProQuestion,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
            ProChineseText(
                text = question.chinese ?: "",
                modifier = Modifier
                    .fillMaxWidth()
                    .background(SoftBlue, RoundedCornerShape(14.dp))
                    .padding(14.dp),
            )

    }
}

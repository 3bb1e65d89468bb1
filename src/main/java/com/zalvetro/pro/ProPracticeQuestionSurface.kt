/*
 * Wraps one practice question's content in a full-width card with 24dp rounded corners, the card
 * background and a 1dp border. The caller's composables run inside a Column padded by 18dp that
 * spaces its children 12dp apart, so callers add items without setting spacing of their own.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The card that holds one practice question: its stem, image, answers and their notes, one under another. */
@Composable
internal fun ProPracticeQuestionSurface(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // fillMaxWidth is chained after the caller's modifier, so the card takes the full width that
    // the caller's constraints leave.
    Surface(modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp), color = cardBackground, border = BorderStroke(1.dp, cardBorder)) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp), content = content)
    }
}

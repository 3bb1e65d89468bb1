/*
 * Builds a lazy-list item holding a full-width button that calls the given membership callback
 * when tapped.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The item content is returned as a lambda instead of being drawn here, so the caller decides
 * where it goes; heightIn keeps the button at least 52 dp tall.
 */
internal fun ProEasyLockedLessonPreviewButton(
    onMembership: () -> Unit
): @Composable LazyItemScope.() -> Unit = {
    Button(
        onClick = onMembership,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
    ) {
        // Label of the membership button
        ProChineseText(text = "\u5f00\u901a\u4f1a\u5458")
    }
}

/*
 * Draws one padded message row in the secondary color, choosing one of two fixed texts by whether
 * lessons is empty.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ProPassBibleLessonItem(
    private val lessons: List<ProBibleLesson>
) : @Composable (LazyItemScope) -> Unit{

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The choice looks only at lessons itself, so any non-empty lessons always gets the second
        // text.
        ProChineseText(
            text = if (lessons.isEmpty()) {
                "\u5f53\u524d\u9a7e\u7167\u6682\u65e0\u53ef\u7528\u8bb2\u4e49\u3002"
            } else {
                "\u6ca1\u6709\u627e\u5230\u5bf9\u5e94\u8bb2\u4e49\u3002"
            },
            modifier = Modifier.padding(vertical = 16.dp),
            color = profileSecondary
        )
    }
}

package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Button label showing the Chinese title of a sentence role.
fun SentenceParsingLabel(
    role: ProSentenceRole
): @Composable RowScope.() -> Unit = {
    ProChineseText(role.titleZh)
}

/*
 * Row-scoped label that passes fixed Chinese text meaning "view the related knowledge point" to
 * ProChineseText.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.KnowledgePointLabel() {
    ProChineseText(text = "查看对应知识点")
}

/*
 * Shows a padded secondary-colour message whose text depends on whether the given terms list is
 * empty.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ProSavedWordsTermsItem(terms: List<ProSavedWord>) {
    // An empty list gives the first message; any non-empty list gives the second.
    ProChineseText(
        text = if (terms.isEmpty()) {
            "还没有收藏单词。做题时点“提示”中的单词，再点星星收藏。"
        } else {
            "没有找到单词，试试其他关键词或章节。"
        },
        modifier = Modifier.padding(22.dp),
        color = profileSecondary
    )
}

/*
 * Lazy-list item that renders the section header for the full lesson list, with the count taken
 * from the visible list.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EasySectionHeaderItem(private val visible: List<ProLesson>) : @Composable (LazyItemScope, Int) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        EasySection("全部课程 · ${visible.size} 课", "选一节开始，按自己的节奏学")
    }
}

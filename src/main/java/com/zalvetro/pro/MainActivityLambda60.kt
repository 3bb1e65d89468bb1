/*
 * Lazy-list item noting in Chinese that wrong or "unsure" answers are scheduled for review, and
 * that answering correctly after an explanation is not mastery.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object MainActivityLambda60 {
    @Composable
    operator fun LazyItemScope.invoke() {
        ProChineseText(
            text = "正式练习时，错题和“不确定”会安排复习。看完解释后答对，不代表已经独立掌握。",
        )
    }
}

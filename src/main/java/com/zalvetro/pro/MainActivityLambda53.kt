/*
 * Lazy-list item whose fixed Chinese text says that formal practice schedules review for wrong and
 * "unsure" answers, and that a correct answer after seeing the solution does not mean mastery.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.MainActivityLambda53() {
    ProChineseText(text = "正式练习时，错题和“不确定”会安排复习。看完答案后答对，不代表已经独立掌握。")
}

/*
 * Builds nine home features for a grid and routes each tap by the feature's id, either to a screen
 * or to a practice session. The wrong and favorites subtitles take their counts from the snapshot
 * given at construction.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProCapHomeFeatureItem(
    private val snapshot: ProPracticeSnapshot,
    private val open: (String) -> Unit,
    private val start: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The list is rebuilt on each call to Content, and each entry holds an id, a title, a
        // subtitle and a one-character badge.
        val features = listOf(
            HomeFeature("wrong", "复习错题", "${snapshot.wrongIds.size} 道未清", "错"),
            HomeFeature("basicKeywordQuiz", "高频词专项", "先学常见表达，再练相关真题", "词"),
            HomeFeature("search", "题库搜索", "题号 · 意大利语原文", "找"),
            HomeFeature("study_team", "上岸小队", "和朋友一起刷题、打卡、挑战", "队"),
            HomeFeature("driving_guide", "驾照报名攻略", "自己报还是找驾校", "办"),
            HomeFeature("unseen", "未做题", "继续覆盖题库", "新"),
            HomeFeature("numbers", "数字题", "数字与适用条件", "数"),
            HomeFeature("favorites", "收藏题", "${snapshot.favoriteIds.size} 道", "藏"),
            HomeFeature("sequential", "顺序练习", "按官方题号顺序", "顺"),
        )
        HomeFeatureGrid(
            features = features,
            onOpen = { feature ->
                // Keyword features open their own screen; the rest start a practice session.
                if (feature.id in setOf("basicKeywordQuiz", "keywords")) {
                    open(feature.id)
                } else {
                    start(feature.id)
                }
            },
        )
    }
}

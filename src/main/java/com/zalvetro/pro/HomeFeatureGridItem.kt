/*
 * Adds one lazy-list item holding an eight-tile feature grid and decides where each tap goes. The
 * snapshot supplies the unresolved wrong-answer count shown on the first tile. account.active,
 * context and track only matter for the vehicle tile. Every other tap is handed back to the caller
 * through openFeature. Content is an extension on LazyListScope, so it has to be called inside a
 * lazy list builder with this instance in scope.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope

internal class HomeFeatureGridItem(
    private val snapshot: ProPracticeSnapshot,
    private val account: ProDirectAccount,
    private val context: Context,
    private val track: ProTrack,
    private val openFeature: (String) -> Unit
) {
    fun LazyListScope.Content() {
        item {
            // The list is rebuilt whenever this item recomposes, so the wrong-count subtitle
            // follows the snapshot passed in. The id strings are exactly what openFeature
            // receives, so renaming one changes how the caller routes it.
            val featureList = listOf(
                HomeFeature(
                    id = "WRONG",
                    title = "复习错题",
                    subtitle = "${snapshot.wrongIds.size} 道未清",
                    badge = "错"
                ),
                HomeFeature(
                    id = "basicKeywordQuiz",
                    title = "高频词专项",
                    subtitle = "先学常见表达，再练相关真题",
                    badge = "词"
                ),
                HomeFeature(
                    id = "directions",
                    title = "方向训练",
                    subtitle = "destra / sinistra",
                    badge = "向"
                ),
                HomeFeature(
                    id = "search",
                    title = "题库搜索",
                    subtitle = "题号 · 中意原文",
                    badge = "搜"
                ),
                HomeFeature(
                    id = "study_team",
                    title = "上岸小队",
                    subtitle = "和朋友一起刷题、打卡、挑战",
                    badge = "队"
                ),
                HomeFeature(
                    id = "driving_guide",
                    title = "驾照报名攻略",
                    subtitle = "自己报还是找驾校",
                    badge = "办"
                ),
                HomeFeature(
                    id = "vehicle",
                    title = "3D 看懂车辆",
                    subtitle = "部件与专业名词",
                    badge = "车"
                ),
                HomeFeature(
                    id = "preparation",
                    title = "考前清单",
                    subtitle = "准备与自查",
                    badge = "备"
                )
            )
            HomeFeatureGrid(features = featureList) { feature ->
                when {
                    // Only the vehicle tile with an active account opens VehicleLibrary directly
                    // with this context and track. With an inactive account, tapping it sends the
                    // id "vehicle" to openFeature like any other tile.
                    feature.id == "vehicle" && account.active -> VehicleLibrary.open(context, track)
                    else -> openFeature(feature.id)
                }
            }
        }
    }
}

/*
 * A lazy-list item that builds a fixed list of three HomeFeature entries and shows them in
 * HomeFeatureGrid. A tapped feature becomes a call to openFeature with that feature's id, such as
 * "traps".
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class FeatureGridItem(
    private val openFeature: (String) -> Unit
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(columnScope: LazyItemScope) {
        val features = listOf(
            HomeFeature("number_rules", "数字速记", "数字与适用条件", "数"),
            HomeFeature("traps", "真假题规律", "否定 · 范围 · 条件", "判"),
            HomeFeature("comparisons", "易混淆对照", "相似概念并排看", "比")
        )
        // This is keyed on openFeature, so the adapter lambda keeps the same identity across
        // recompositions and is rebuilt only when a different callback is passed in.
        val openFeatureById = remember(openFeature) { { feature: HomeFeature -> openFeature(feature.id) } }
        HomeFeatureGrid(features = features, onOpen = openFeatureById)
    }
}

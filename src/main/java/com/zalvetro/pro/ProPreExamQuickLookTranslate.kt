/*
 * Lazy-list row showing a translate-icon quick action in a fixed blue tone. Only its subtitle
 * depends on goal.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class ProPreExamQuickLookTranslate(
	private val goal: ProTrack,
	private val onOpen: (String) -> Unit,
	) : @Composable (LazyItemScope) -> Unit{
	@Composable
	override fun invoke(scope: LazyItemScope) {
		// CAP_KB gets one subtitle and every other track gets the other, while onOpen always
		// receives "keywords" regardless of goal.
		QuickLookAction(Icons.Rounded.Translate, "关键词", if (goal == ProTrack.CAP_KB) "完整表达与 A/B/C 选项" else "non、deve、può、vietato、sempre / mai", Color(0xFF1488E6)) {
			onOpen("keywords")
		}
	}
}

/*
 * Lazy-list row showing a timer-icon quick action in a fixed orange tone whose tap passes a
 * goal-dependent string to onOpen.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class ProPreExamQuickLookTimer(
	private val goal: ProTrack,
	private val onOpen: (String) -> Unit,
	) : @Composable (LazyItemScope) -> Unit{
	@Composable
	override fun invoke(scope: LazyItemScope) {
		QuickLookAction(Icons.Rounded.Timer, "数字题", "数字与适用条件", Color(0xFFFF8D31)) {
			// Only ProTrack.CAP_KB sends lowercase "numbers"; every other track sends "NUMBERS".
			onOpen(if (goal == ProTrack.CAP_KB) "numbers" else "NUMBERS")
		}
	}
}

/*
 * Lazy-list row showing a check-icon quick action in PrimaryBlue whose tap passes a goal-dependent
 * string to onOpen.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.runtime.Composable

internal class ProPreExamQuickLookCheck(
	private val goal: ProTrack,
	private val onOpen: (String) -> Unit,
	) : @Composable (LazyItemScope) -> Unit{
	@Composable
	override fun invoke(scope: LazyItemScope) {
		QuickLookAction(Icons.Rounded.Check, "自己的错题", "先复查当前驾照容易错的原题", PrimaryBlue) {
			// Only ProTrack.CAP_KB sends lowercase "wrong"; every other track sends "WRONG".
			onOpen(if (goal == ProTrack.CAP_KB) "wrong" else "WRONG")
		}
	}
}

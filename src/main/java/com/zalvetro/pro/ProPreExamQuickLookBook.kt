/*
 * Lazy-list row showing a book-icon quick action in a fixed red tone, with goal's label as its
 * subtitle. Tapping it passes "pass_bible" to onOpen for every track.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Book
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class ProPreExamQuickLookBook(
	private val goal: ProTrack,
	private val onOpen: (String) -> Unit,
	) : @Composable (LazyItemScope) -> Unit{
	@Composable
	override fun invoke(scope: LazyItemScope) {
		QuickLookAction(Icons.Rounded.Book, "核心章节", goal.label, Color(0xFFE94253)) {
			onOpen("pass_bible")
		}
	}
}

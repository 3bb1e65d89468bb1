/*
 * Jumps the list instantly, without animation, to its first item.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToTop(scroll: LazyListState) { scroll.scrollToItem(0) }

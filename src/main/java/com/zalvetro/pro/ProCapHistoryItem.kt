/*
 * Provides two history pieces that share one name: a menu action that shows how many exams are
 * recorded and switches the route to "history", and a class that renders one history entry as a
 * card inside a lazy list.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ProCapHistoryItem(
    p: ProCapProgress,
    routeState: MutableState<String>,
) = CapAction("考试记录", "${p.history.size} 次", remember(routeState) { { routeState.value = "history" } })

/**
 * Implements the composable (LazyItemScope, Int) function type, so an instance can be passed
 * directly as item content; each index must lie within items.
 */
internal class ProCapHistoryItem(
    private val items: List<ProCapHistory>,
    private val routeState: MutableState<String>,
    private val resultState: MutableState<ProCapHistory?>,
) : @Composable (LazyItemScope, Int) -> Unit{
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val history = items[index]
        CapCard {
            ProCapHistoryBody(
                item = history,
                routeState = routeState,
                resultState = resultState,
            )
        }
    }
}

/*
 * Shows the full-question-bank entry in a lazy list; tapping it only sets the shared route state
 * to "bank".
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ProCapBankItem(
    private val routeState: MutableState<String>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        CapAction(
            title = "全部题库",
            subtitle = "搜索题号、题干和选项",
            onClick = {
                routeState.value = "bank"
            }
        )
    }
}

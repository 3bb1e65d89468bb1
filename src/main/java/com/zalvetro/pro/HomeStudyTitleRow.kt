/*
 * Adds one lazy-list item holding the study section title and a membership button whose label
 * depends on account.active.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal class HomeStudyTitleRow(
    private val homeFeature: MutableState<String>,
    private val account: ProDirectAccount
) {
    fun LazyListScope.Content() {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the title all the leftover width, which pushes the button to
                // the row's end.
                ProHomeSectionTitle("学习功能", Modifier.weight(1f))
                // Instead of calling a callback, this writes "membership" into the shared
                // homeFeature state, so any navigation happens in whatever code observes that
                // state.
                TextButton(onClick = { homeFeature.value = "membership" }) {
                    ProChineseText(if (account.active) "会员已开通" else "查看会员")
                }
            }
        }
    }
}

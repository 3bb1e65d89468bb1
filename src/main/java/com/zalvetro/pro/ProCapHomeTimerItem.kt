/*
 * Supplies a lazy-list item whose feature row sends active accounts to the exam through onExam and
 * sends all others to "membership" through open.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The row does no navigation itself; the caller decides what onExam and open do, and account is
 * held so its state can be read later.
 */
internal class ProCapHomeTimerItem(
    private val account: ProDirectAccount,
    private val onExam: () -> Unit,
    private val open: (String) -> Unit
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProHomeFeatureRow(
            Icons.Rounded.Timer,
            Color(0xFF8866CC),
            "本周做一次模拟考",
            "先适应节奏，不要等考前。",
            "CAP KB",
            // Membership is checked on each click, not when the row is composed
            { if (account.active) onExam() else open("membership") }
        )
    }
}

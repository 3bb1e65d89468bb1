/*
 * Shows the random-practice action row in a lazy list; tapping it passes every constructor
 * dependency to startPractice with mode "random". Unlike the daily item, its title and subtitle
 * are fixed, so composing it reads no progress or date. The state holders are only forwarded and
 * are never read or written here.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Takes the same dependencies as the daily and sequential items, though not in the daily item's
 * order. startPractice is called with named arguments, so this order has no effect on the call.
 */
internal class RandomPracticeItem(
    private val account: ProDirectAccount,
    private val onMembership: () -> Unit,
    private val categoryCatalog: List<ProPracticeCategory>,
    private val onboarding: SharedPreferences,
    private val progress: ProCapProgress,
    private val catalog: ProCapCatalog,
    private val owner: String,
    private val progressState: MutableState<ProCapProgress>,
    private val prefs: SharedPreferences,
    private val context: Context,
    private val routeState: MutableState<String>,
    private val showMembershipState: MutableState<Boolean>,
    private val practiceState: MutableState<ProCapSession>,
    private val errorState: MutableState<String>,
    private val revisionState: MutableIntState
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The mode string is the only argument that differs from the sibling items, so random
        // practice behaves differently only through how startPractice handles "random".
        CapAction(
            title = "随机练题",
            subtitle = "打散顺序练习",
            onClick = {
                startPractice(
                    account = account,
                    progress = progress,
                    catalog = catalog,
                    onMembership = onMembership,
                    showMembership = showMembershipState,
                    categoryCatalog = categoryCatalog,
                    onboarding = onboarding,
                    practiceState = practiceState,
                    owner = owner,
                    prefs = prefs,
                    context = context,
                    progressState = progressState,
                    errorState = errorState,
                    revisionState = revisionState,
                    routeState = routeState,
                    mode = "random"
                )
            }
        )
    }
}

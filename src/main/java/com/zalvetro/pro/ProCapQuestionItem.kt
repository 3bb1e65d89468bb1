/*
 * Renders one question row of a lazy list by looking up the question at the given index and
 * drawing it inside a CapCard through ProCapQuestionBody. The shared account, progress, catalog,
 * preferences and context are forwarded unchanged. The route, membership dialog, practice session,
 * error text and revision are passed as mutable state holders rather than plain values. The body
 * can therefore write to them, and any code holding the same holders sees those changes.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ProCapQuestionItem(
    private val items: List<ProCapQuestion>,
    private val account: ProDirectAccount,
    private val onMembership: () -> Unit,
    private val progress: ProCapProgress,
    private val catalog: ProCapCatalog,
    private val owner: String,
    private val progressState: MutableState<ProCapProgress>,
    private val prefs: SharedPreferences,
    private val context: Context,
    private val routeState: MutableState<String>,
    private val showMembershipState: MutableState<Boolean>,
    private val practiceState: MutableState<ProCapSession?>,
    private val errorState: MutableState<String>,
    private val revisionState: MutableIntState,
) : @Composable (LazyItemScope, Int) -> Unit{
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Indexes items directly, so index must lie within the bounds of items.
        val question = items[index]
        CapCard {
            ProCapQuestionBody(
                question = question,
                account = account,
                onMembership = onMembership,
                progress = progress,
                catalog = catalog,
                owner = owner,
                progressState = progressState,
                prefs = prefs,
                context = context,
                routeState = routeState,
                showMembershipState = showMembershipState,
                practiceState = practiceState,
                errorState = errorState,
                revisionState = revisionState,
            )
        }
    }
}

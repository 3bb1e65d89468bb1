/*
 * Builds the menu action for questions in p.wrong, labelled with their count; a tap calls
 * startPractice in "wrong" mode, handing over the account, catalogs, preferences, context and
 * every state holder it needs.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Only the listed keys refresh the remembered click lambda; the membership, practice, error and
 * revision states are left out, so later instances of those four are not picked up unless a listed
 * key also changes.
 */
@Composable
internal fun ProCapWrongItem(
    p: ProCapProgress,
    account: ProDirectAccount,
    onMembership: () -> Unit,
    categoryCatalog: List<ProPracticeCategory>,
    onboarding: SharedPreferences,
    c: ProCapCatalog,
    owner: String,
    progressState: MutableState<ProCapProgress>,
    prefs: SharedPreferences,
    context: Context,
    routeState: MutableState<String>,
    showMembershipState: MutableState<Boolean>,
    practiceState: MutableState<ProCapSession?>,
    errorState: MutableState<String>,
    revisionState: MutableIntState,
) = CapAction(
    "错题本",
    "${p.wrong.size} 道",
    remember(
        account,
        onMembership,
        categoryCatalog,
        onboarding,
        p,
        c,
        owner,
        progressState,
        prefs,
        context,
        routeState,
    ) { { startPractice(account, p, c, onMembership, showMembershipState, categoryCatalog, onboarding, practiceState, owner, prefs, context, progressState, errorState, revisionState, routeState, "wrong") } },
)
